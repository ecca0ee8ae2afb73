/*
 * Lets a user compose a notice and send it to chosen recipients. On creation, GetDataTask fetches
 * the notice types off the main thread through getList, and fillSpinner binds their labels,
 * recording the chosen entry's value in informationType. The add button opens TreeActivity with
 * request code 19, and onActivityResult copies the returned names and codes into selectUserNames
 * and selectUserCodes. The save button validates every field and then runs SendInfoTask, which
 * posts them as a multipart request; a trimmed reply of "Y" shows a success dialog that finishes
 * the activity. A thrown exception instead becomes a toast, and one shared progress dialog covers
 * both the recipient picker and the send.
 */
package com.evberia.zbaj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evberia.utils.tree.EditTextWithAdd;
import com.evberia.utils.tree.EditTextWithAddInterFace;
import com.evberia.utils.tree.TreeActivity;
import com.evberia.utils.util.HttpMultiFilePostUtil;
import com.evberia.utils.util.HttpUtil;
import com.evberia.utils.util.MyApp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	通知发送
 *
 */
public class YcInformationSendActivity extends Activity implements OnClickListener,EditTextWithAddInterFace
{
	private Context globalCtx = this;
	/**
	 * Created with the activity, so runnableSuccess posted from SendInfoTask's background thread
	 * runs on the thread that built this activity rather than the worker.
	 */
	Handler handler = new Handler(); 
	//TextView类
	private TextView 	titleText;//标题Text
	private MyApp myApp;
	
	//EditText类
	private EditText informationName;	//通知名称
	private EditText limitedDate;		//有效期限
	private EditText informationContent;//通知内容
	private EditText remarks;			//备注
	private EditTextWithAdd selectUserNames;//接受人
	/**
	 * Set only by a picker result or cleared by delButtonListener, so it is checked separately
	 * from the visible names, which can hold text that has no codes behind it.
	 */
	private String selectUserCodes;//接受人code值
	
	//Button类
	private Button mButtBak;//返回按钮
	private Button mButtsave;//保存按钮
	
	/**
	 * Holds the "value" of the selected spinner entry; the placeholder at position 0 has value "",
	 * so leaving it selected fails validation.
	 */
	private String informationType;//通知类型
	private List<JSONObject> informationTypeList;
	//spinner类
	private Spinner informationTypeSpinner;//通知类型
		
	private ProgressDialog progressDialog;

	/**
	 * Posted by SendInfoTask only after a "Y" reply; pressing the button finishes the activity and
	 * returns to the previous screen.
	 */
	Runnable runnableSuccess = new Runnable()
	{
		public void run()
		{
			new AlertDialog.Builder(YcInformationSendActivity.this)
			.setTitle("Message")
			.setMessage("通知发送成功")
			.setNegativeButton("确定",new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialogInterface, int i)
				{
					finish();
				}}).show();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yc_information_send);//设置yc_information_send.xml布局
		// 隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		MyApplicationExit.getInstance().addActivity(this);//将当前页面放入一个集合中
	
		myApp = (MyApp)getApplicationContext();
		
		Intent intent = getIntent();
		Bundle bundle =intent.getExtras();
		
		titleText =(TextView)findViewById(R.id.titleText);
		titleText.setText("发布通知");
		informationName = (EditText)findViewById(R.id.informationName);
		informationTypeSpinner = (Spinner)findViewById(R.id.informationTypeSpinner);
		limitedDate = (EditText)findViewById(R.id.limitedDate);
		selectUserNames= (EditTextWithAdd)findViewById(R.id.selectUserNames);
		selectUserNames.setActivity(this);
		informationContent = (EditText)findViewById(R.id.informationContent);
		remarks	= (EditText)findViewById(R.id.remarks);
								
		mButtBak=(Button)findViewById(R.id.ButtGoback);//返回键
		mButtBak.setOnClickListener(this); 
		
		mButtsave=(Button)findViewById(R.id.ButtonSave);//保存键
		mButtsave.setOnClickListener(this); 

		// Creating a dialog that is not yet shown keeps progressDialog non-null, so the isShowing
		// checks in progressDialogClose, onResume and onRestart work before any send or picker
		// launch.
		progressDialog=new ProgressDialog(globalCtx);//提示信息
		
		fillselectSpinner();
	}
	
	public void onClick(View v)
	{
		if(mButtBak.equals(v))
		{
			finish();
		}
		if(mButtsave.equals(v))
		{
			// Checks run in form order, and the first empty field shows its message and stops the
			// send, so only one message appears per press.
			if(informationName.getText().toString()==null || informationName.getText().toString().equals(""))
			{
				showDialog("通知名称不能为空!");
				return;
			}
			if(informationType==null || informationType.equals(""))
			{
				showDialog("通知类型不能为空!");
				return;
			}
			if(limitedDate.getText().toString()==null || limitedDate.getText().toString().equals(""))
			{
				showDialog("有效期限不能为空!");
				return;
			}
			if(informationContent.getText().toString()==null || informationContent.getText().toString().equals(""))
			{
				showDialog("通知内容不能为空!");
				return;
			}
			if(selectUserNames.getText().toString()==null || selectUserNames.getText().toString().equals(""))
			{
				showDialog("接收人不能为空!");
				return;
			}
			// Names present but codes empty means the recipients were not picked through the tree,
			// so the names are cleared to force a fresh selection.
			if(selectUserCodes==null || selectUserCodes.equals(""))
			{
				showDialog("接收人不能为空!");
				selectUserNames.setText("");
				return;
			}
			// Reuses a dialog that is already visible rather than stacking a second one.
			if(!progressDialog.isShowing())
			{
				progressDialog = ProgressDialog.show(this, "请稍等...", "通知正在发送...", true);
			}
			SendInfoTask task=new SendInfoTask(this);
			// The argument is ignored; SendInfoTask reads the form fields and activity state
			// directly.
			task.execute("");
		
		}
		
	}
	
	private void RunGetDataTask()//填充Spinner
	{
		GetDataTask task = new GetDataTask(globalCtx);
		task.execute("");
	}
	
	public void fillselectSpinner()
	{
		RunGetDataTask();
	}

	
	/**
	 * Always starts the list with the placeholder {"value":"","label":"请选择"}, then requests
	 * static/sys/information/<method> with the user code. On status 200 each element of the JSON
	 * array body is appended, so two returned types give a list of three with the placeholder at
	 * index 0. A non-200 status or a caught exception leaves only the placeholder.
	 */
	public List<JSONObject> getList(String method) throws Exception
    {
        List<JSONObject> list = new ArrayList<JSONObject>();
		JSONObject firstjson = new JSONObject();
		firstjson.put("value", "");
		firstjson.put("label", "请选择");
		list.add(firstjson);
        String rt = "";
		String uriAPI = HttpUtil.SERVER_ADDRESS + "static/sys/information/" +method+"?userCode="+myApp.getUserCode();
		HttpGet httpRequest = new HttpGet(uriAPI);
		HttpResponse httpResponse;
		try {
				httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					rt = EntityUtils.toString(httpResponse.getEntity());
					if (rt !=null)
					{
					    JSONArray jsonArray = new JSONArray(rt);
					    for (int i = 0; i < jsonArray.length(); i++) 
				        {
				            JSONObject json = (JSONObject) jsonArray.get(i);
				            list.add(json);
				        }
				    
				    }
				}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return list;
}
	
	private void fillSpinner()
	{	
		// Labels are added in list order, so spinner position i corresponds to
		// informationTypeList.get(i) in the selection listener below.
		ArrayAdapter<String> informationTypeAdapter=new ArrayAdapter<String>(this,R.layout.spinnerstyle);
		for (int i = 0; i < informationTypeList.size(); i++) 
		{
			JSONObject object=informationTypeList.get(i);
			try
			{
				informationTypeAdapter.add(object.getString("label"));
			} catch (JSONException e1)
			{
			}
		}
		informationTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		informationTypeSpinner.setAdapter(informationTypeAdapter);
		informationTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id)
			{
				try
				{
					// Position indexes informationTypeList directly, including the placeholder at
					// 0, which yields an empty type.
					informationType= informationTypeList.get(position).getString("value");
				} catch (JSONException er){}
			}

			public void onNothingSelected(AdapterView<?> arg)
			{
				
			}});	
	}
	
	private void showDialog(String mess)
	{
		new AlertDialog.Builder(this)
		.setTitle("Message")
		.setMessage(mess)
		.setNegativeButton("确定",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which)
			{}}).show(); 
	}
	
	  /**
	   * Cancels only when the dialog is visible, so it can be called freely from lifecycle methods
	   * and task callbacks.
	   */
	  public void progressDialogClose()
	  {
    	if(progressDialog.isShowing())
    	{
    		progressDialog.cancel();
    	}

      }
	  
	  /**
	   * Only result code 19 with data updates the recipients; any other return keeps the earlier
	   * selection, and onResume still closes the dialog opened by addButtonListener.
	   */
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(resultCode==19){
				if(data!=null){
	    			Bundle bundle = data.getExtras();
	    			selectUserNames.setText(bundle.getString("selectUserNames"));
	    			selectUserCodes=bundle.getString("selectUserCodes");
	    			progressDialogClose();
	    			selectUserNames.requestFocus();
	    		}	    			
			}
		}
	  
	    /**
	     * Returning from TreeActivity without a handled result would otherwise leave its loading
	     * dialog on screen.
	     */
	    protected void onRestart() {
			super.onRestart();
			progressDialogClose();
		}
		
		protected void onResume() {
			super.onResume();
			progressDialogClose();
		}

	@Override
	public void addButtonListener() {
		// The dialog covers the start of TreeActivity; the current codes are passed under
		// "selectedUserCodes" so the picker receives the existing selection.
		progressDialog=ProgressDialog.show(this, "请稍等...", "数据加载中...", true);
		Intent intent = new Intent();
		intent.setClass(this, TreeActivity.class);
		Bundle bl = new Bundle();
		bl.putString("selectedUserCodes", selectUserCodes);
		intent.putExtras(bl);
		startActivityForResult(intent, 19);
	}

	@Override
	public void delButtonListener() {
		// Clears names and codes together so the save checks see both as empty.
		selectUserNames.setText("");
		selectUserCodes = "";
	}
	
	 /**
	  * doInBackground stores the fetched types in informationTypeList and returns null;
	  * onPostExecute then builds the spinner on the UI thread, after the list is assigned.
	  */
	 class GetDataTask extends AsyncTask<String, Integer, String>
	 {
	   public GetDataTask(Context context)
	   {

	   }

	   @Override
	   protected String doInBackground(String... params) 
	   {
		   String result=null;
			
			try
			{
				informationTypeList = getList("getInfoTypes");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
	    return result;
	   }

	   @Override
	   protected void onCancelled() 
	   {
		   super.onCancelled();
	   }

	   @Override
	   protected void onPreExecute() 
	   {
				
	   }

	   @Override
	   protected void onPostExecute(String result) 
	   {
		   fillSpinner();
				
	   }

	   @Override
	   protected void onProgressUpdate(Integer... values) 
	   {

	   }
	  }
	 
	 class SendInfoTask extends AsyncTask<String, Integer, String>
	 {
		    public SendInfoTask(Context context)
			{

			}

			@Override
			protected String doInBackground(String... param)
			{
				try
				{
					// Sends seven text fields, with user, name, type, date, content, recipient
					// codes and remarks, to the sendInfo endpoint and reads the whole reply as
					// bytes.
					HttpMultiFilePostUtil mfp = new HttpMultiFilePostUtil(HttpUtil.SERVER_ADDRESS +"static/sys/information/sendInfo");	
					mfp.addTextParameter("userCode", myApp.getUserCode());
					mfp.addTextParameter("informationName", informationName.getText().toString());
					mfp.addTextParameter("informationType", informationType);
					mfp.addTextParameter("limitedDate", limitedDate.getText().toString());
					mfp.addTextParameter("informationContent", informationContent.getText().toString());
					mfp.addTextParameter("selectUserCodes", selectUserCodes);
					mfp.addTextParameter("remarks", remarks.getText().toString());
					byte[] b = mfp.send();
					String result = new String(b);
					// Any reply other than "Y" after trimming is treated as silent failure:
					// doInBackground returns null, so onPostExecute only closes the dialog.
					if (result != null && "Y".equals(result.trim()))
					{
						handler.post(runnableSuccess);
					} 
			} catch (Exception e)
			{
				e.printStackTrace();
				// This message is the only non-null result, and onPostExecute shows it as a toast.
				return "网络异常，请稍候再试或联系管理员";
			}
				return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected void onPostExecute(String result)
		{
			// This closes the progress dialog whether the send succeeded or not; a send that threw
			// shows the network message.
			progressDialogClose();
			if (result != null) Toast.makeText(globalCtx, result, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{

		}
	}
}
