/*
 * Shows a paged monthly list of reporting rates, fetched by POST from the villageStatistics
 * datagrid endpoint. onCreate reads the month and two type ids from the launching intent; for two
 * roles it replaces xzTypeId with the user's org id, and it defaults the month to the current
 * year-month before loading page 1. Each response is decrypted with DESUtils, parsed by
 * JsonParserUtil and appended to listData, which the inner adapter shows. The stored page fields
 * drive dispatchTouchEvent, which asks for the next page on an upward swipe while fewer rows than
 * totalCount are loaded. Rows link to the reported and unreported detail screens.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.utils.des.DESUtils;
import com.evberia.utils.parser.JsonParserUtil;
import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TjCjsblActivity extends Activity {

    private Context mContext = this;
    @ViewInject(R.id.lv)
    private ListView lstView;
    /**
     * The same request code is used for every screen started from here.
     */
    private int REQUEST_CODE = 2;
    private TjDjAdapter adapter;
    /**
     * Page metadata from the last parsed response, replaced on each successful load.
     */
    private HashMap<String, String> page = new HashMap<String, String>();
    /**
     * Rows from every loaded page; it is only appended to, never cleared here, so each page
     * follows the previous ones.
     */
    private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
    @ViewInject(R.id.layout1)
    private ScrollView layout;
    private String queryDate;
    private String xzTypeId;
    private String czTypeId;
    /**
     * The year-month pattern used for the default queryDate, which is sent as seachMonth.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
	@ViewInject(R.id.titleText)
    private TextView titleText;

    //下面分页所用的
    float y1 = 0;
    float y2 = 0;
    private String url;
    /**
     * baseUrl has no pageNo; url gets a pageNo appended only for the length of one getHzData call.
     */
    private String baseUrl;
    private String pageSize;
    /**
     * pageNo and totalCount are kept as strings and parsed to int only when paging.
     */
    private String pageNo;
    private String totalPages;
    private String totalCount;
    private MyApp myApp;
    /**
     * Created in onStart of each request, so it stays null until the first request begins.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏（其中的flag 是设置 铺满全屏）
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tj_cjsbl_list);

        MyApplicationExit.getInstance().addActivity(TjCjsblActivity.this);

        // The application object holds the session values: role, org id, user code, token and
        // login name.
        myApp = (MyApp) getApplicationContext();
        // Must run before titleText is used, since injection fills the @ViewInject fields.
        ViewUtils.inject(this);
		titleText.setText("村居上报率汇总");

        Intent intent = getIntent();
        Bundle bl = intent.getExtras();
        queryDate = bl.getString("hzDate");
        xzTypeId = bl.getString("xzTypeId");
        czTypeId = bl.getString("czTypeId");
        String roleStr = myApp.getRoleStr();
        // For these two roles the town id is forced to the user's org id, replacing any value from
        // the intent.
        if("zbkzld".equals(roleStr) || "zbkzr".equals(roleStr)){
        	xzTypeId =myApp.getOrgId();
        }
        // A missing or empty month falls back to the current month.
        if (queryDate == null || "".equals(queryDate)) {
            queryDate = sdf.format(new Date());
        }

        url = HttpUtil.SERVER_ADDRESS + "appStatic/villageStatistics/datagrid?a=1";
        baseUrl = url;
        // getHzData passes url to send during the call, so resetting it to baseUrl afterwards does
        // not change the request already made.
        url += "&pageNo=" + 1;
        getHzData();
        url = baseUrl;
    }

    /**
     * Builds the POST form from the session values in myApp and the current filters, and sends it
     * to whatever url holds at call time. The callbacks show a progress dialog while loading, pass
     * the decrypted body to FillData on success, and show an error dialog on failure.
     */
    public void getHzData() {

        RequestParams params = new RequestParams();     // 参数
        params.addBodyParameter("userCode", myApp.getUserCode());
        params.addBodyParameter("appToken", myApp.getAppToken());
        params.addBodyParameter("seachMonth", queryDate);
        params.addBodyParameter("xzTypeId", xzTypeId);
        params.addBodyParameter("czTypeId", czTypeId);
        params.addBodyParameter("loginName", myApp.getLoginName());

        HttpUtils http = new HttpUtils(HttpUtil.DEFAULT_CONN_TIMEOUT);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        System.out.println("==========onStart");
                        // A new indeterminate dialog is created for each request and stored in the
                        // same field.
                        progressDialog = ProgressDialog
                                .show(mContext, "请稍等...", "数据加载中...", true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The body is decrypted before any parsing; FillData then checks that the
                        // result is JSON.
                        String data = DESUtils
                                .decryptDES(responseInfo.result);
                        FillData(data);
                        // The dialog is closed only after the rows are filled.
                        progressDialogClose();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The progress dialog is closed before the error message is shown.
                        progressDialogClose();
                        showDialog("网络异常，请稍候再试或联系管理员");
                    }
                });
    }

    /**
     * service 返回后数据组织处理
     */
    private void FillData(String data) {
        // Text that is not JSON only shows a message and leaves the list and page fields
        // unchanged.
        if (!JsonParserUtil.isJson(data)) {
            showDialog("返回数值数据格式错误！");
        } else {
            JsonParserUtil jpu = new JsonParserUtil(data);
            page = jpu.getPage();
            pageNo = page.get("pageNo");
            // The page map's last key is taken as the total page count and count as the total row
            // count.
            totalPages = page.get("last");
            totalCount = page.get("count");
            pageSize = page.get("pageSize");
            titleText.setText("村居上报率汇总("+totalCount+"条)");
            ArrayList<HashMap<String, String>> listDataTemp = jpu.getData();
            // New rows are appended, so page 2 follows page 1 in the same list.
            listData.addAll(listDataTemp);

            // A new adapter over the same listData is set on each load, so the view shows every
            // accumulated row.
            adapter = new TjDjAdapter(TjCjsblActivity.this, listData);
            lstView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            layout.setVisibility(View.VISIBLE);
            if (listData.size() > 0) {
                // Selects position listData.size(), just past the last index; e.g. with 40 rows it
                // selects 40.
                lstView.setSelection(listData.size());
            }
        }
    }

    /**
     * listView 的自定义Adapter类
     */
    private class TjDjAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        /**
         * The same object as listData, so rows appended by FillData are counted here.
         */
        private ArrayList<HashMap<String, String>> lists;

        public TjDjAdapter(Context context, ArrayList<HashMap<String, String>> lists) {
            this.context = context;
            this.lists = lists;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HashMap<String, String> map = lists.get(position);

            //自定义视图
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tj_cjsbl_list_item, null);

            }
            convertView.setBackgroundColor(Color.WHITE);
            TextView tjmc = (TextView) convertView.findViewById(R.id.tjmc);
            TextView month = (TextView) convertView.findViewById(R.id.month);
            TextView sbts = (TextView) convertView.findViewById(R.id.sbts);
            TextView wsbzs = (TextView) convertView.findViewById(R.id.wsbzs);
            TextView zql = (TextView) convertView.findViewById(R.id.zql);

            // Listeners are set again on every getView call, so a recycled row opens the entry for
            // its current position.
            sbts.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// The row is read again at click time from lists by the captured position.
    				HashMap<String, String> currMap = lists.get(position);
    				Intent intent = new Intent();

    				Bundle bl = new Bundle();
    				bl.putString("orgid", currMap.get("orgid"));
    				// The reported-count link sends the screen's queryDate as the month, while the
    				// unreported link sends the row's own seachMonth.
    				bl.putString("seachMonth", queryDate);
    				intent.putExtras(bl);
    				intent.setClass(TjCjsblActivity.this, TjCjsblYsbActivity.class);
    				// Only rows with a non-empty orgid open the detail screen; others show a short
    				// toast.
    				if (currMap.get("orgid") != null && !"".equals(currMap.get("orgid"))) {
    					startActivityForResult(intent, REQUEST_CODE);
    				} else {
    					Toast.makeText(mContext, "没有对应的信息", Toast.LENGTH_SHORT).show(); 
    				}
    			}
    		});

            wsbzs.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				HashMap<String, String> currMap = lists.get(position);
    				Intent intent = new Intent();

    				Bundle bl = new Bundle();
    				bl.putString("orgName", currMap.get("name"));
    				bl.putString("orgid", currMap.get("orgid"));
    				bl.putString("seachMonth", currMap.get("seachMonth"));
    				intent.putExtras(bl);
    				intent.setClass(TjCjsblActivity.this, TjCjsblWsbActivity.class);
    				if (currMap.get("orgid") != null && !"".equals(currMap.get("orgid"))) {
    					startActivityForResult(intent, REQUEST_CODE);
    				} else {
    					Toast.makeText(mContext, "没有对应的信息", Toast.LENGTH_SHORT).show(); 
    				}
    			}
    		});
            
            
            
            tjmc.setTextColor(Color.BLACK);
            month.setTextColor(Color.BLACK);
            sbts.setTextColor(Color.BLUE);
            // setFlags replaces all paint flags with just the underline flag, marking the count as
            // a link.
            sbts.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            wsbzs.setTextColor(Color.BLUE);
            wsbzs.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            zql.setTextColor(Color.BLACK);


            // 绑定数据
            tjmc.setText(map.get("name"));
            month.setText(map.get("seachMonth"));
            sbts.setText(map.get("sbts"));
            wsbzs.setText(map.get("wsbts"));
            zql.setText(map.get("sbl"));
            
            
            // 设置背景
            if (position % 2 != 0) {
                convertView.setBackgroundColor(Color.argb(250, 255, 255, 255));
            } else {
                convertView.setBackgroundColor(Color.argb(250, 247, 247, 247));
            }
            return convertView;
        }
    }

    /**
     * Passes every event to super first, then tracks the vertical gesture: down records y1, up
     * records y2, and a net upward move loads the next page if rows remain. It returns true
     * whatever super returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                y1 = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                y2 = ev.getY();
                // 数据尚未加载时没有适配器
                if (y1 > y2 && adapter != null) {
                    LogUtils.i("listDbAdapter.getCount()=" + adapter.getCount());
                    // Paging stops once the adapter holds totalCount rows; e.g. with count 45, 40
                    // rows loaded and pageNo 2, pageNo 3 is requested.
                    if (adapter.getCount() < Integer.valueOf(totalCount)) {
                        String pageParam = "&pageNo=" + (Integer.valueOf(pageNo) + 1);
                        String savedUrl = url;
                        url = baseUrl + pageParam;
                        getHzData();
                        // url is restored at once, since the page number is only needed while the
                        // request is built.
                        url = savedUrl;
                    }
                }
                break;

            default:
                break;
        }

        return true;
    }

    private void showDialog(String mess) {
        // Skips the dialog when the activity is finishing, so a late network callback does not
        // show it on a closing screen.
        if (isFinishing()) return;
        new AlertDialog.Builder(mContext).setTitle("消息提示").setMessage(mess)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Both callbacks call this after onStart has created progressDialog; it cancels the dialog
     * only while it is showing.
     */
    public void progressDialogClose() {
        if (progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog still open so it is not left attached to the destroyed activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @OnClick(R.id.buttBack)
    public void mButtBak(View v) {
        // Back starts BusinessArchivesActivity explicitly before finishing, instead of returning
        // to whichever screen launched this one.
        Intent intent = new Intent();
        intent.setClass(TjCjsblActivity.this, BusinessArchivesActivity.class);
        startActivity(intent);
        TjCjsblActivity.this.finish();
    }
    
    @OnClick(R.id.titlebg3_right_query2)
    public void btnQuery(View v) {
        Intent intent = new Intent();
        Bundle bl = new Bundle();
        // Opens the query screen with an empty bundle, for a result under REQUEST_CODE.
        intent.putExtras(bl);
        intent.setClass(TjCjsblActivity.this, TjCjsblQueryActivity.class);
        startActivityForResult(intent, REQUEST_CODE);
    }

}
