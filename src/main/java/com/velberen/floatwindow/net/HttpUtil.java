/*
 * Runs the account-center and wallet network calls, checks password and phone input, and downloads
 * files. Each asynchronous method starts its own thread and sends form fields, always including
 * device "android", through getData as a POST. getEpayUrl instead uses sendGetRequest as a GET.
 * The thread then parses the JSON reply and posts one Message to the caller's Handler, using
 * either the caller's what code or a constant from AccountCenterActivity. The two judge methods
 * return STRINGVALID on success and a message otherwise. The only shared state is the STRINGVALID
 * field.
 */
package com.velberen.floatwindow.net;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velberen.bean.PayInfobean;
import com.velberen.floatwindow.activity.AccountCenterActivity;
import com.velberen.floatwindow.util.Rebate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	
	/**
	 * Both judge methods return this value when input passes, so callers compare against it. It is
	 * static but not final, so reassigning it changes what both validators report as success.
	 */
	public static  String STRINGVALID="success";//判断名字密码的正则表达式，如果合法，那么为success
	
	/**
	 * 获取验证码
	 */
	public static void sendMessage(final String userName,final String phoneNumber,final Handler handler){
		// The request runs on a new thread. The Handler's own looper receives the result, so the
		// caller can update its UI from handleMessage.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String _strMsg="";
				// The status stays 0 when the reply is empty or has no "status" key, and it
				// reaches the handler as arg1.
				int _status=0;
				String url="http://api.gameplatform.example/ucenter/sendsms";
				NameValuePair[] _pair = {new NameValuePair("user", userName),
						new NameValuePair("device", "android"),
						new NameValuePair("phone", phoneNumber)};
				String _response=HttpUtil.getData(url, _pair);
				Log.e("response", "_response= " + _response);
				Message msg=new Message();
				msg.what=AccountCenterActivity.HANDLER_BINDMOBILE_GETIDENTIFYCODE;
				try{
					// getData returns "" for a failed request or any non-200 status. Only that
					// branch sets a text. A good reply such as {"status":1} gives arg1=1 and
					// obj="".
					if(_response!=null&&!"".equals(_response)){
						JSONObject _obj=new JSONObject(_response);
						if(_obj.has("status")){
							_status=_obj.getInt("status");
						}
					}else{
						_strMsg="发送验证码失败";
					}
					msg.arg1=_status;
					msg.obj=_strMsg;
				}catch(JSONException e){
					e.printStackTrace();
					msg.obj="发送验证码失败";
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 绑定手机号
	 */
	public static void bindMobile(final String userName,final String phoneNumber,final String code,final Handler handler){
		new Thread(new Runnable() {
			public void run() {
				// The status is parsed here but only logged. The handler receives just the text in
				// msg.obj, and arg1 is never set.
				int _strStatus=0;
				String _strMsg=null;
				String url="http://api.gameplatform.example/ucenter/bindmobile";
				NameValuePair[] _pair = {new NameValuePair("user", userName),
						new NameValuePair("phone", phoneNumber),
						new NameValuePair("device", "android"),
						new NameValuePair("code", code)};
				String _response=HttpUtil.getData(url, _pair);
				Message msg=new Message();
				msg.what=AccountCenterActivity.HANDLER_BINDMOBILE;
				try{
					if(_response!=null&&!"".equals(_response)){
						JSONObject _obj=new JSONObject(_response);
						if(_obj.has("status")){
							_strStatus=_obj.getInt("status");
						}
						// The server's "msg" text is preferred. The fixed failure text is used
						// only when the key is absent.
						if(_obj.has("msg")){
							_strMsg=_obj.getString("msg");
						}else{
							_strMsg="绑定失败";
						}
						Log.e("bind", "_strStatus= "+_strStatus+" _strMsg="+_strMsg+" _response= "+_response);
					}else{
						_strMsg="绑定失败";
					}
					msg.obj=_strMsg;// 绑定提示信息
				}catch(JSONException e){
					e.printStackTrace();
					msg.obj="绑定失败";
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 修改密码
	 */
	public static void changePass(final String userName,final String oldPwd,final String newPwd,final Handler handler){
		new Thread(new Runnable() {
			public void run() {
				// This follows the same flow as bindMobile: the status is only printed, and
				// msg.obj carries the server message or the failure text.
				int _strStatus=0;
				String _strMsg=null;
				String url="https://api.gameplatform.example/ucenter/changepass";
				NameValuePair[] _pair = {new NameValuePair("user", userName),
						new NameValuePair("oldpass", oldPwd),
						new NameValuePair("device", "android"),
						new NameValuePair("newpass", newPwd) };
				String _response=HttpUtil.getData(url, _pair);
				Message msg=new Message();
				msg.what=AccountCenterActivity.HANDLER_CHANGEPWD;
				try{
					if(_response!=null&&!"".equals(_response)){
						JSONObject _obj=new JSONObject(_response);
						if(_obj.has("status")){
							_strStatus=_obj.getInt("status");
						}
						if(_obj.has("msg")){
							_strMsg=_obj.getString("msg");
						}else{
							_strMsg="修改密码失败";
						}
						System.out.println("_strStatus= "+_strStatus+" _strMsg="+_strMsg);
					}else{
						_strMsg="修改密码失败";
					}
					msg.obj=_strMsg;// 修改密码提示信息
				}catch(JSONException e){
					e.printStackTrace();
					msg.obj="修改密码失败";
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Sends the pairs as a UTF-8 form POST and joins the body lines into one string. It returns ""
	 * when the call failed or the status was not 200, so callers treat "" as failure rather than
	 * checking for null.
	 */
	public static String getData(String url, NameValuePair[] list) {
		System.out.println("url" + url);
		System.out.println("list=" + list.toString());
		String result = "";
		PostMethod postMethod = new PostMethod(url);
		postMethod.getParams().setContentCharset("utf-8");
		postMethod.setRequestBody(list);
		HttpClient httpclient = new HttpClient();
		try {
			// A thrown exception is swallowed here, which leaves no status line. The check below
			// then keeps the result as "".
			httpclient.executeMethod(postMethod);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (postMethod.getStatusLine() != null) {
			if (postMethod.getStatusCode() == 200) {
				try {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(
									postMethod.getResponseBodyAsStream(),
									"utf-8"));
					String line = null;
					// readLine drops line breaks, so a body of several lines is joined without
					// separators. This is harmless for JSON.
					while ((line = br.readLine()) != null) {
						result += line;
					}
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				result = "";
			}
		}
		// The connection is released after reading, whatever the status was.
		postMethod.releaseConnection();
		return result;
	}

	/**
	 * 发送get请求
	 * 
	 * @param urls
	 * @param params
	 * @return 响应的最后一行，出错时为null
	 */
	public static String sendGetRequest(String urls,
			Map<String, String> params) {
		// Builds "url?k1=v1&k2=v2" and returns only the last line of a 200 reply. It returns null
		// on any exception, such as a timeout or an error status thrown by getInputStream. For a
		// status other than 200 that does not throw, it also returns null because the loop never
		// runs.
		String result = null;
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		StringBuilder sb = new StringBuilder(urls);
		sb.append("?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey());
			sb.append("=");
			// Only values are escaped. Keys are appended raw, so they must already be URL-safe.
			// For example, {"a":"b c"} yields "?a=b%20c".
			sb.append(Uri.encode(entry.getValue()));
			sb.append("&");
		}
		// This removes the trailing "&". With an empty map, it removes the "?" instead, leaving
		// the bare URL.
		sb.deleteCharAt(sb.length() - 1);
		try {
			URL url = new URL(sb.toString());
			connection = (HttpURLConnection) url.openConnection();
			// The connect timeout is 10 s and the read timeout is 30 s, both in milliseconds.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod("GET");
			reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			if (connection.getResponseCode() == 200) {
				String line = "";
				while ((line = reader.readLine()) != null) {
					// Each line overwrites the last, so a reply spread over several lines loses
					// all but its final line.
					result = line;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 判断密码是否合法，如果不合法，返回不合法的提示语,如果合法，返回"success"，密码为空也是不合法
	 * @param userName
	 * @param newPass
	 * @param oldPass
	 * @return //当前不合法的规则为：1.密码与用户名相同，2.密码与旧密码相同，3.密码以”_“开头,4.密码长度不是6~20位，5，密码不是由数字、字母和下划线组成，6，密码不能为空
	 */
	public static String judgePassInvalid(String userName,String newPass,String oldPass){
		// The checks run in order and the first failure is returned. For example, "abc" (not equal
		// to the old password or the user name) fails on length. "_abcdef" fails on the underscore
		// rule before the character check. "abc de1" passes the length check and then fails as
		// illegal characters.
		String result=null;
		if(newPass==null||"".equals(newPass)){
			result="密码不能为空";
			return result;
		}else if(newPass.equals(oldPass)){
			result="新密码不能与旧密码一致";
			return result;
		}else if(newPass.equals(userName)){
			result="用户名与密码不能一致";
			return result;
		}else{
			Pattern pattern = Pattern.compile("^_.*");
		    Matcher matcher = pattern.matcher(newPass);
		    // matches() tests the whole string against "^_.*", which amounts to a check for a
		    // leading underscore.
		    if(matcher.matches()){
		    	result="密码不能以“_”开头";
		    	return result;
		    }else{
		    	// Lengths 6 to 20 pass, inclusive, although the message text describes the bounds
		    	// as strict.
		    	if(newPass.length()<6||newPass.length()>20){
		    		result="密码长度必须大于6位,小于20位";
		    		return result;
		    	}else{
		    		// The length is already known to be 6–20 here, so this pattern effectively
		    		// tests only the allowed character set of letters, digits and underscore.
		    		Pattern pattern1 = Pattern.compile("[a-zA-Z0-9_]{6,20}");
				    Matcher matcher1 = pattern1.matcher(newPass);
		    		if(!matcher1.matches()){
		    			result="非法字符";
		    			return result;
		    		}
		    	}
		    }
		}	
		result=STRINGVALID;
		return result;
	}
	
	/**
	 * 判断手机号码是否合法，如果不合法，返回不合法的提示语,如果合法，返回"success"，手机号为空也是不合法
	 * @return
	 */
	public static String judgePhoneNumberInvalid(String phoneNumber){
		String result=STRINGVALID;
		if(phoneNumber==null||"".equals(phoneNumber)){
			result="手机号码不能为空";
			return result;
		}else{
			 // A valid number is exactly 11 digits starting with 13, 14, 15, 17 or 18. For
			 // example, "13812345678" passes, "16812345678" fails, and the 10-digit "1381234567"
			 // fails.
			 String MOBILE = "^(13|14|15|17|18)\\d{9}$"; /*手机*/
			 if(!phoneNumber.matches(MOBILE)){
				 result="请输入正确的手机号";
			 }
		}
		return result;
	}

	/**
	 * 获取平台币信息
	 */
	public static void getPlatformCoin(final String uid,final String sid,final String cash,final Handler handler,final int msgWhat){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// "status" is preset to "0", so the handler finds a status even for an empty
				// reply. All values are strings except "rebates", which is an ArrayList of Rebate.
				Map<String,Object> _objRes=new HashMap<String,Object>();
				_objRes.put("status", "0");
				String _strStatus=null;
				String _url="http://api.gameplatform.example/wallet/mMoney";
				NameValuePair[] _pair = {
						new NameValuePair("uid", uid),
						new NameValuePair("sid", sid),
						new NameValuePair("cash", cash),
						new NameValuePair("device", "android"),
				};
				String _response=HttpUtil.getData(_url, _pair);
				Message msg=new Message();
				msg.what=msgWhat;
				try{
					if(_response!=null&&!"".equals(_response)){
						JSONObject _obj = new JSONObject(_response);
						if(_obj.has("status")){
							// The integer status is stored as text, for example 1 becomes "1",
							// matching the "0" default.
							_strStatus = _obj.getInt("status")+"";
							_objRes.put("status", _strStatus);
						}
						if(_obj.has("rebates")){
							JSONArray array =_obj.getJSONArray("rebates");
							ArrayList<Rebate> mRebate=parseList(array);
							_objRes.put("rebates", mRebate);
						}
						if(_obj.has("usable_coupon")){
							_objRes.put("usable_coupon", _obj.getInt("usable_coupon")+"");
						}	
						if(_obj.has("coupon")){
							_objRes.put("coupon", _obj.getString("coupon"));
						}
						if(_obj.has("money")){
							_objRes.put("money", _obj.getString("money"));
						}
					}
					// If parsing throws above, this line is skipped and the handler receives
					// msg.obj as null instead of the map.
					msg.obj=_objRes;
				}catch(JSONException e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 获取alipay的充值信息
	 */
	public static void getAlipayUrl(final String name,final String phone,final String cash,final String way,final Handler handler,final int msgWhat){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url="http://api.gameplatform.example/wallet/mPay";
				// The bean stays null when the reply is empty, so the handler must handle a null
				// msg.obj.
				PayInfobean _payInfobean = null;
				NameValuePair[] _pair = {new NameValuePair("to_username", name),
						new NameValuePair("phone", phone),
						new NameValuePair("cash", cash),
						new NameValuePair("device", "android"),
						new NameValuePair("way", way) };
				String _response=HttpUtil.getData(url, _pair);
				Message msg=new Message();
				msg.what=msgWhat;
				try{
					if(_response!=null&&!"".equals(_response)){
						_payInfobean=new PayInfobean();
						JSONObject _obj=new JSONObject(_response);
						if(_obj.has("orderid")){
							_payInfobean.setOrderid(_obj.getString("orderid"));
						}			
						if(_obj.has("to_username")){
							_payInfobean.setTo_username(_obj.getString("to_username"));
						}
						if(_obj.has("to_uid")){
							_payInfobean.setTo_uid(_obj.getString("to_uid"));
						}
						// "money" takes priority. "cash" is read only when "money" is absent, and
						// both are parsed as doubles.
						if(_obj.has("money")){
							_payInfobean.setCash(_obj.getDouble("money"));
						}else if(_obj.has("cash")){
							_payInfobean.setCash(_obj.getDouble("cash"));
						}
						if(_obj.has("game_id")){
							_payInfobean.setGame_id(_obj.getString("game_id"));
						}
						if(_obj.has("game_name")){
							_payInfobean.setGame_name(_obj.getString("game_name"));
						}
						if(_obj.has("server_id")){
							_payInfobean.setServer_id(_obj.getInt("server_id"));
						}
						if(_obj.has("server_name")){
							_payInfobean.setServer_name(_obj.getString("server_name"));
						}
						if(_obj.has("rolename")){
							_payInfobean.setRolename(_obj.getString("rolename"));
						}
						if(_obj.has("way")){
							_payInfobean.setWay(_obj.getString("way"));
						}
						if(_obj.has("way_name")){
							_payInfobean.setWay_name(_obj.getString("way_name"));
						}
						if(_obj.has("currency")){
							_payInfobean.setCurrency(_obj.getString("currency"));
						}
						if(_obj.has("sn")){
							_payInfobean.setSn(_obj.getString("sn"));
						}
						if(_obj.has("pass")){
							_payInfobean.setPass(_obj.getString("pass"));
						}
						if(_obj.has("msg")){
							_payInfobean.setMsg(_obj.getString("msg"));
						}
						if(_obj.has("phone")){
							_payInfobean.setPhone(_obj.getString("phone"));
						}
						if(_obj.has("notify_url")){				
							_payInfobean.setNotify_url(_obj.getString("notify_url"));
						}
						if(_obj.has("partner")){
							_payInfobean.setPartner(_obj.getString("partner"));
						}
						if(_obj.has("seller_id")){
							_payInfobean.setSeller_id(_obj.getString("seller_id"));
						}
						if(_obj.has("show_url")){
							_payInfobean.setShowurl(_obj.getString("show_url"));
						}
						// An empty subject is rebuilt from values already set on the bean above.
						// This only works because game_name, server_name and currency are parsed
						// before this point.
						if(_obj.has("subject")){
							if(_obj.getString("subject").equals("")){
								_payInfobean.setSubject(_payInfobean.getGame_name()+_payInfobean.getServer_name()+"充值"+_payInfobean.getAmount()+_payInfobean.getCurrency());
							}else{
								_payInfobean.setSubject(_obj.getString("subject"));
							}
						}
						if(_obj.has("body")){
							// An empty body is replaced with the fixed text "nothing", while a
							// missing "body" key leaves the bean untouched.
							if(_obj.getString("body").equals("")){
								_payInfobean.setBody("nothing");
							}else{
								_payInfobean.setBody(_obj.getString("body"));
							}
						}
					}
					msg.obj=_payInfobean;
				}catch(JSONException e){
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * 获取wap支付网址
	 */
	public static void getEpayUrl(final String name,final String phone,final String cash,final String way,final Handler handler,final int msgWhat){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both values can stay null, and they are put into the Bundle as null when their
				// keys are missing.
				String objRes=null;
				String orderid=null;
				String url="http://api.gameplatform.example/yeewallet/wapSubmitOrder";
				Map<String,String> parm=new HashMap<String,String>();
				parm.put("to_username", name);
				parm.put("phone", phone);
				parm.put("cash",cash);
				parm.put("way",way);
				parm.put("device", "android");
				String _response=HttpUtil.sendGetRequest(url, parm);
				Message msg=new Message();
				msg.what=msgWhat;
				// sendGetRequest returns null on failure. The message is then sent without data,
				// so getData() on the handler side yields an empty Bundle.
				if(_response!=null){
					try {
						if(!"".equals(_response)){
							JSONObject _obj=new JSONObject(_response);
							if(_obj.has("url")){
								objRes=_obj.getString("url");
							}
							if(_obj.has("orderid")){
								orderid=_obj.getString("orderid");
							}
							Bundle b=new Bundle();
							b.putString("url", objRes);
							b.putString("orderid", orderid);
							msg.setData(b);
						}	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	
	/**
	 * 下载文件
	 * 
	 * @param urlStr
	 * @param handler
	 * @param what
	 * @param newFilename
	 */
	public static void downLoadData(final String urlStr,final Handler handler,final int what,final String newFilename){
        // Preparing the file runs on the caller's thread before the download starts. An existing
        // file is deleted. Otherwise the parent directories are created.
        File file=new File(newFilename);
        //创建文件夹目录
        if(file.exists()){
        	file.delete();
        	
        }else{
        	// The path must contain "/". Without one, lastIndexOf returns -1 and substring throws
        	// on the caller's thread.
        	File temp=new File(newFilename.substring(0, newFilename.lastIndexOf("/")));
        	if(!temp.exists()){
        		temp.mkdirs();
        	}
        }
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg=new Message();
				msg.what=what;
				//urlStr 下载地址
				 try {
					URL url=new URL(urlStr);
				        URLConnection con=url.openConnection();
				        // The content length is only printed. It is -1 when the server does not
				        // send one.
				        int contentLength=con.getContentLength();
				        System.out.println("长度 :"+contentLength);
				        InputStream is=con.getInputStream();
				        byte[] bs=new byte[1024];
				        int len;
				        OutputStream os=new FileOutputStream(newFilename);
				        // The file is copied in chunks of up to 1024 bytes, writing only the len
				        // bytes each read returned.
				        while((len=is.read(bs))!=-1){
				            os.write(bs, 0, len);
				        }
				        os.close();
				        is.close();
				        // arg1 is 1 after a complete copy and 0 after any exception, and the
				        // handler receives it under the caller's what code.
				        msg.arg1=1;
				} catch (Exception e) {
					e.printStackTrace();
					msg.arg1=0;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
    
	
	/**
	 * Turns each array element into a Rebate. Missing "min", "max" or "rebate" keys leave that
	 * field at its default. A JSONException drops only that element, and the loop continues.
	 */
	public static ArrayList<Rebate> parseList(JSONArray array){
		ArrayList<Rebate> _rebateList=new ArrayList<Rebate>();
		JSONObject obj;
		int len=array.length();
		for (int i = 0; i < len; i++) {
			 // opt returns the raw element, which is cast directly. Each element is therefore
			 // expected to be a JSON object.
			 obj = (JSONObject) array.opt(i);
            try {
                Rebate _rebate=new Rebate();
                if(obj.has("min")){
                	_rebate.min=obj.getInt("min");
                }
                if(obj.has("max")){
                	_rebate.max=obj.getInt("max");
                }
                if(obj.has("rebate")){
                	_rebate.rebate=obj.getInt("rebate");
                }
                _rebateList.add(_rebate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		return _rebateList;
	}
}
