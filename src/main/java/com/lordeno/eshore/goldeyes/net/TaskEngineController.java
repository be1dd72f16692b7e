/*
 * Runs one server call on a worker thread and posts the outcome to a Handler. run encodes the
 * ParRequest with encode and sends it through the NetworkEngine singleton. It then puts the result
 * in a Message whose what field holds the task code and whose arg1 holds the task type.
 */
package com.lordeno.eshore.goldeyes.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lordeno.eshore.goldeyes.constant.AppConstant;
import com.lordeno.eshore.goldeyes.util.DebugLog;

import org.apache.http.entity.StringEntity;
import org.codehaus.jackson.map.ObjectMapper;

public class TaskEngineController extends Thread {

	private final String TAG = TaskEngineController.class.getSimpleName();

	private Class<?> clazz;

	private ObjectMapper mapper = new ObjectMapper();

	/**
	 * 服务请求参数
	 */
	private ParRequest request;

	/**
	 * 异步请求网络数据
	 */
	protected int mTaskCode = 0;
	
	/**
	 * Stays 0 when a constructor without taskType is used, and it is only copied into msg.arg1.
	 */
	private int mTaskType = 0;// 标示请求数据类型，定义在子类中

	/**
	 * 异步请求数据返回的handler
	 */
	private Handler mHandler;

	protected Context mContext;

	/**
	 * 本地请求 返回实体
	 * 
	 * @param taskInfo
	 * @param taskType
	 * @param request
	 * @param clazz
	 * @param handler
	 */
	public TaskEngineController(int taskInfo,int taskType, ParRequest request,
			Class<?> clazz, Handler handler) {
		this.mTaskCode = taskInfo;
		this.mTaskType = taskType;
		this.request = request;
		this.mHandler = handler;
		this.clazz = clazz;
	}

	/**
	 * 本地请求返回实体
	 * @param taskInfo
	 * @param request
	 * @param clazz
	 * @param handler
	 */
	public TaskEngineController(int taskInfo, ParRequest request,
			Class<?> clazz, Handler handler) {
		this.mTaskCode = taskInfo;
		this.request = request;
		this.mHandler = handler;
		this.clazz = clazz;
	}
	
	/**
	 * 请求网络
	 * @param context
	 * @param taskInfo
	 * @param mRequestData
	 * @param clazz
	 * @param handler
	 */
	public TaskEngineController(Context context, int taskInfo,
			ParRequest mRequestData, Class<?> clazz, Handler handler) {
		this(taskInfo, mRequestData, clazz, handler);
		this.mContext = context;
	}	

	/**
	 * 多线程请求，根据提交流方式来选择返回实体对象，或JSON xml
	 */
	public void run() {

		// Background priority keeps this network work from competing with the UI thread.
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		NetworkEngine engine = NetworkEngine.getInstance();

		Message msg = new Message();
		msg.what = mTaskCode;
		msg.arg1 = mTaskType;
		DebugLog.i(TAG, "请求参数:" + request);
		try {

			// Normal requests post to the request's own base URL plus its method and map the JSON
			// reply to clazz. Tip requests post to AppConstant.REQUEST_URL plus the method and
			// return the raw response string.
			if (!request.isRequestTip()) {
				msg.obj = engine
						.getEntityByStream(request.getSendUrl() + request.getMethod(),
								encode(request), clazz,
								NetworkEngine.ContentType.JSON);
			} else {
				msg.obj = engine.getStream(AppConstant.REQUEST_URL + request.getMethod(), encode(request));
			}
		} catch (Exception e) {
			// On any failure msg.obj stays null, yet the message is still sent below, so handlers
			// must accept a null obj.
			DebugLog.e(TAG, "类型" + mTaskCode + "，获取数据失败 : " + e.getMessage());
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * 请求服务器请求参数
	 * @param req
	 * @return
	 * @throws Exception
	 */
	public StringEntity encode(ParRequest req) throws Exception  {

		// appId":"string","method":"string","tokenId":"string","data":{}
		StringBuilder reqXml = new StringBuilder();
		// 先判断能力，不然会取不到其它节点

		if (req.getMethod() == null) {
			// A null method ends encode with an exception, which run catches, so the handler still
			// gets a message whose obj is null.
			throw new Exception("能力没有指定");
		}
		reqXml.append("{\"appId\":\"" + req.getAppId() + "\",");
		reqXml.append("\"method\":\"" + req.getMethod() + "\",");
		reqXml.append("\"tokenId\":\"" + req.getToken_id() + "\",");
		// The body is serialized by Jackson, so a null body gives "data":null, while appId, method
		// and tokenId are placed between quotes as they are. For example, appId a, method m,
		// tokenId t and an empty map give {"appId":"a","method":"m","tokenId":"t","data":{}}.
		reqXml.append("\"data\":"+mapper.writeValueAsString(req.getBody())+"}");
		StringEntity entrity = new StringEntity(reqXml.toString(), "utf-8");
		return entrity;
	}

}
