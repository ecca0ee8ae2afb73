// Stand-in replacing xUtils 2 (not served by any registry): binds @ViewInject fields and @OnClick/@OnItemClick methods.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object holder, View root) {
		try {
			for (Field field : holder.getClass().getDeclaredFields()) {
				ViewInject vi = field.getAnnotation(ViewInject.class);
				if (vi == null)
					continue;
				View parent = vi.parentId() == 0 ? root : root.findViewById(vi.parentId());
				View view = parent == null ? null : parent.findViewById(vi.value());
				if (view != null) {
					field.setAccessible(true);
					field.set(holder, view);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// Only @OnClick and @OnItemClick methods get listeners here, unlike xUtils 2, whose
		// ViewUtils also binds its other event annotations such as OnLongClick.
		for (final Method method : holder.getClass().getDeclaredMethods()) {
			OnClick oc = method.getAnnotation(OnClick.class);
			if (oc != null)
				for (int id : oc.value()) {
					View view = root.findViewById(id);
					if (view != null)
						view.setOnClickListener(v -> call(method, holder, v));
				}
			OnItemClick oic = method.getAnnotation(OnItemClick.class);
			if (oic != null)
				for (int id : oic.value()) {
					View view = root.findViewById(id);
					if (view instanceof AdapterView)
						((AdapterView<?>) view).setOnItemClickListener((p, v, pos, rowId) -> call(method, holder, p, v, pos, rowId));
				}
		}
	}

	private static void call(Method method, Object holder, Object... args) {
		try {
			method.setAccessible(true);
			method.invoke(holder, args);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException)
				throw (RuntimeException) c;
			if (c instanceof Error)
				throw (Error) c;
			throw new RuntimeException(c);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
