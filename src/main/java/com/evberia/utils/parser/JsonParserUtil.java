package com.evberia.utils.parser;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonParserUtil {
	
	private GsonBuilder builder = new GsonBuilder();
	
	private Gson gson = builder.create();
    
	private ArrayList<HashMap<String,String>> data = new ArrayList<HashMap<String,String>>();
	
	private HashMap<String,String> page = new HashMap<String,String>();
	
	private HashMap<String,ArrayList<HashMap<String,String>>> selectData = new HashMap<String,ArrayList<HashMap<String,String>>>();
	
	private JsonObject jsonObject;
	
	private String result;
	
	private String msg;
	
	private int isReadNum;
	private int isNotReadNum;
	
	public JsonParserUtil(String jsonStr){
		JsonParser parser = new JsonParser();
		jsonObject = parser.parse(jsonStr).getAsJsonObject();
		parse();
	}
	
	public void parse(){
		JsonElement resultElement = jsonObject.get("result");
		JsonElement msgElement = jsonObject.get("msg");
		JsonElement pageElement = jsonObject.get("page");
		JsonElement dataElement = jsonObject.get("data");
		
		JsonElement selectDataElement = jsonObject.get("selectData");
		
		result = resultElement.toString();
		msg = msgElement.getAsString();
		
		try{
    		
    		JsonElement isReadElement = jsonObject.get("isRead");
        	JsonElement isNotReadElement = jsonObject.get("isNotRead");
        	if(isReadElement != null){
        	    isReadNum = Integer.parseInt(isReadElement.toString());
        	}
        	
        	if(isNotReadElement != null){
        	    isNotReadNum = Integer.parseInt(isNotReadElement.toString());
        	}
			
    	}catch (Exception e) {
    		isReadNum = 0;    
    		isNotReadNum = 0;    
		}	
		
		if("true".equals(result)){
			//select数据
			if (selectDataElement != null && !selectDataElement.isJsonNull()){
				JsonObject selectDataArray = jsonObject.getAsJsonObject("selectData");
				Iterator<Map.Entry<String,JsonElement>> iterator = selectDataArray.entrySet().iterator();
				while(iterator.hasNext()){
					Map.Entry<String,JsonElement> entry = iterator.next();
					String key = entry.getKey();
					JsonArray array = selectDataArray.getAsJsonArray(key);
					jsonToSelectData(key,array);
				}
			}
			
			//分页数据
			if(pageElement != null && !pageElement.isJsonNull()){
				JsonObject pageJsonObject = jsonObject.getAsJsonObject("page");
				page = gson.fromJson(pageJsonObject.toString(), new TypeToken<HashMap<String,String>>() {}.getType());
			}
			if(dataElement != null && !dataElement.isJsonNull()){
				JsonArray dataArray = jsonObject.getAsJsonArray("data");
				jsonToMap(dataArray);
			}
		}
	}
	
	public void jsonToMap(JsonArray jsonArray){
		for(int i=0;i<jsonArray.size();i++){
			JsonElement jsonElement = jsonArray.get(i);
			HashMap<String,String> map = gson.fromJson(jsonElement.toString(), new TypeToken<HashMap<String,String>>() {}.getType());
			data.add(map);
		}
	}
	
	public void jsonToSelectData(String key,JsonArray jsonArray){
		ArrayList<HashMap<String,String>>  sData= new ArrayList<HashMap<String,String>>();
		for(int i=0;i<jsonArray.size();i++){
			JsonElement jsonElement = jsonArray.get(i);
			HashMap<String,String> map = gson.fromJson(jsonElement.toString(), new TypeToken<HashMap<String,String>>() {}.getType());
			sData.add(map);
		}
		selectData.put(key, sData);
	}
	
	/**
	 * 判断字符串是否是Json格式
	 * 
	 * @param json
	 * @return
	 */
	public static boolean isJson(String json) {
		boolean isJson = false;
		if ((null == json) || "".equals(json.trim())) {
			return false;
		}
		try {
			JsonParser jsonParser = new JsonParser();
			JsonElement jsonElement = jsonParser.parse(json);
			isJson = jsonElement.isJsonObject();
		} catch (JsonParseException e) {
			isJson = false;
		}
		return isJson;
	}
	
	public ArrayList<HashMap<String, String>> getData() {
		return data;
	}

	public void setData(ArrayList<HashMap<String, String>> data) {
		this.data = data;
	}

	public HashMap<String, String> getPage() {
		return page;
	}

	public void setPage(HashMap<String, String> page) {
		this.page = page;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public HashMap<String, ArrayList<HashMap<String, String>>> getSelectData() {
		return selectData;
	}

	public void setSelectData(
			HashMap<String, ArrayList<HashMap<String, String>>> selectData) {
		this.selectData = selectData;
	}

	public int getIsReadNum() {
		return isReadNum;
	}

	public void setIsReadNum(int isReadNum) {
		this.isReadNum = isReadNum;
	}

	public int getIsNotReadNum() {
		return isNotReadNum;
	}

	public void setIsNotReadNum(int isNotReadNum) {
		this.isNotReadNum = isNotReadNum;
	}
 
	
}
