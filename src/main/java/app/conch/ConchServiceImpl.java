/*
 * Receives task payloads over the IShark channel, hands each one to the listener registered for
 * its cmdId, and reports a result for each one back. All listener callbacks, result batching and
 * cache work run on one HandlerThread through ConchHandler, so handleMessage is the only place
 * listeners are called. A push that arrives before its listener is registered is kept in
 * ReportRecordStore under an id_ key. checkConchCache later delivers, expires or fails it and
 * stores an rst_ result, which MSG_REPORT_CACHE_PUSH_RESULTS uploads and deletes only on success.
 * A revoke item can turn a stored pending push into a final result before it is ever delivered.
 */
package app.conch;

import Protocol.MConch.CSConchPushResult;
import Protocol.MConch.CSConchResults;
import Protocol.MConch.CSPullConchs;
import Protocol.MConch.Conch;
import Protocol.MConch.ConchPushResult;
import Protocol.MConch.ConchResult;
import Protocol.MConch.ConchTask;
import Protocol.MConch.NewCommonConchArgs;
import Protocol.MConch.SCConchPushResult;
import Protocol.MConch.SCConchResults;
import Protocol.MConch.SCPullConchs;
import Protocol.MConch.SCPushConchs;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConvertUtil;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.conch.api.JceStructUtil;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.Triple;

import conch.UpdateInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Process-wide singleton made by getInstance. The constructor starts the worker thread before it
 * queues push registration, so handler exists before any push can be handled.
 */
public class ConchServiceImpl implements IConchService {

	public static final String TAG = "a";

	/**
	 * Message codes handled by ConchHandler. Senders of the report and cache codes call
	 * removeMessages first, so repeated requests collapse into one pending message.
	 */
	private static final int MSG_ON_RECEIVE_PUSH = 0;
	private static final int MSG_REPORT_CONCH_RESULTS = 1;
	private static final int MSG_CHECK_CONCH_PUSH_CACHE = 2;
	private static final int MSG_REPORT_CACHE_PUSH_RESULTS = 3;
	private static final int MSG_CONCH_PUSH_AFTER_REGISTER = 4;

	/**
	 * last_vc holds the last recorded app version code. id_<cmdId>_<conchSeqno> holds a serialized
	 * pending push. rst_<cmdId>_<conchSeqno> holds a hex-encoded result waiting for upload.
	 */
	private static final String LAST_VERSION_CODE = "last_vc";
	private static final String PREFIX_CONCH_PUSH = "id_";
	private static final String PREFIX_PUSH_RESULT = "rst_";

	public static volatile ConchServiceImpl instance;
	public ConchConfig config;
	/**
	 * Guards listener registration and conchResults. Only its monitor is used, so an empty array
	 * is enough.
	 */
	public byte[] lock = new byte[0];
	/**
	 * Holds one listener per cmdId. Registering a cmdId that is already taken is ignored; the
	 * first listener is not replaced.
	 */
	public SparseArray<IConchPushListener> localListeners = new SparseArray<IConchService.IConchPushListener>();
	/**
	 * Filled by reportConchResult and drained as a single batch by MSG_REPORT_CONCH_RESULTS.
	 */
	public List<ConchResult> conchResults = new ArrayList<ConchResult>();

	public HandlerThread handlerThread;
	public Handler handler;
	
	/**
	 * True while a cached-result upload is in flight and cleared in its callback. It stops a
	 * second upload of the same rst_ keys from starting.
	 */
	public boolean reporting = false;
	/**
	 * Registered only after a cached-result upload fails, and unregistered at the start of the
	 * next such upload, so a regained connection retries it.
	 */
	public UpdateInfo networkReceiver;

	/**
	 * Runs on the looper of handlerThread, so listener callbacks and report sends happen off the
	 * caller's thread and in the order they were posted.
	 */
	public class ConchHandler extends Handler{
		public ConchHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "handleMessage :msg:" + msg.what);
			switch (msg.what) {
			case MSG_ON_RECEIVE_PUSH:{
				Log.i(TAG, "handleMessage :MSG_ON_RECEIVE_PUSH:");

				// obj is a ConchPushInfo for a delivered item. It is null for a pull that failed
				// or found nothing; in that case arg1 carries the requested cmdId and the listener
				// gets a null push.
				ConchPushInfo pushInfo = (msg.obj != null) ? (ConchPushInfo)msg.obj : null;
				int msgCmdId = msg.arg1;
				if(pushInfo != null){
					msgCmdId = pushInfo.mConch.cmdId;
				}

				int realCmdId = msgCmdId;      //用户实际的cmdId
				// A revoke item goes to the listener of the cmdId it revokes, taken from its
				// RevokeTaskInfo. For example, an item with cmdId 1701 whose revoke info names 300
				// reaches the listener of 300.
				if((pushInfo != null) && (pushInfo.mRevokeInfo != null)){
					realCmdId = pushInfo.mRevokeInfo.mRevokeCmdId;
				}
				IConchPushListener listener = localListeners.get(realCmdId);
				if(null != listener){
					// Anything a listener throws is swallowed, so one bad callback cannot stop the
					// handler thread from serving later messages.
					try{
						listener.onRecvPush(pushInfo);
					}catch(Throwable e){

					}

					Log.i(TAG, "handleMessage :listener.onRecvPush");
					if(pushInfo != null){
						Log.i(TAG, "push 10|cmdId:" + msgCmdId + "|taskId:" + pushInfo.mTaskId);
					}else{
						Log.i(TAG, "pull 10|cmdId:" + msgCmdId );
					}
				}else{
					Log.i(TAG, "listener is null when handle!");
					if(pushInfo != null){
						Log.i(TAG, "push -10|cmdId:" + msgCmdId + "|taskId:" + pushInfo.mTaskId);
					}else{
						Log.i(TAG, "pull -10|cmdId:" + msgCmdId );
					}

				}
				break;
			}
			case MSG_REPORT_CONCH_RESULTS:{
				Log.i(TAG, "handleMessage :MSG_REPORT_CONCH_RESULTS:");
				CSConchResults csConchResults = null;
				// The list is copied and cleared under the lock, so results added during the send
				// go into the next batch and are neither lost nor sent twice.
				synchronized (lock) {
					if(conchResults.size() > 0){
						csConchResults = new CSConchResults();
						csConchResults.conchResultList = new ArrayList<ConchResult>(conchResults);
						conchResults.clear();			
					}
				}

				if(csConchResults != null && csConchResults.conchResultList != null){
					//输出日志
					StringBuilder sbConchInfo = new StringBuilder(csConchResults.conchResultList.size());
					for (ConchResult cr : csConchResults.conchResultList) {
						sbConchInfo.append(cr.taskId + "|" + cr.cmdId
								+ "|" + cr.taskSeqno + "|");
					}
					Log.i(TAG, "2|c2|" + sbConchInfo.toString());

					IShark shark = getShark();
					if(shark == null){
						return;
					}

					// The whole batch goes out as one command 21 request. The response is only
					// logged, and the drained results are not queued again.
					shark.sendShark(21, csConchResults, new SCConchResults(), 2, new ISharkCallBack() {

						@Override
						public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
							Log.i(TAG, "2|c2|seqNo:" + seqNo + "retCode:" + retCode + "|dataRetCode:" + dataRetCode);

						}
					});
					Log.i(TAG, "handleMessage :MSG_REPORT_CONCH_RESULTS:sendShark");
				}
				break;
			}
			case MSG_CHECK_CONCH_PUSH_CACHE:{
				Log.i(TAG, "handleMessage:MSG_CHECK_CONCH_PUSH_CACHE");
				checkConchCache();
				break;
			}
			case MSG_REPORT_CACHE_PUSH_RESULTS:{
				Log.i(TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS");
				// The receiver is dropped first because this upload is the retry it was waiting
				// for; a failure in the callback registers it again.
				unregisterNetworkReceiver();
				// While an upload is in flight, the rst_ entries stay stored and wait for a later
				// trigger.
				if(reporting){
					return;
				}
				Map<String, ?> caches = ReportRecordStore.getAll(config.mContext);
				if((caches == null) || caches.isEmpty()){
					Log.i(TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|(caches == null) || caches.isEmpty()");
					return;
				}
				CSConchPushResult cSConchPushResult = new CSConchPushResult();
				cSConchPushResult.conchResultList = new ArrayList<ConchPushResult>(1);
				final List<String> keys = new ArrayList<String>(1);
				// Only rst_ keys are collected; id_ and last_vc entries live in the same store and
				// are skipped. A key is removed only if its value decoded to a result and was
				// sent.
				Iterator<? extends Entry<String, ?>> iterator = caches.entrySet().iterator();
				while(iterator.hasNext()){
					Entry<String, ?> entry = iterator.next();
					String mKey = entry.getKey();
					if(mKey.startsWith(PREFIX_PUSH_RESULT)){
						ConchPushResult mResult = parseConchPushResult((String) entry.getValue());
						if(mResult != null){
							cSConchPushResult.conchResultList.add(mResult);
							keys.add(mKey);
						}
					}
				}

				if(cSConchPushResult.conchResultList.size() > 0){
					reporting = true;
					Log.i(TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|sendShark");
					IShark shark = getShark();
					if(shark == null){
						return;
					}
					// Keys are removed only when both retCode and dataRetCode are 0. On a failed
					// upload every result stays stored, and the next connectivity change triggers
					// another attempt.
					shark.sendShark(13, cSConchPushResult, new SCConchPushResult(), 2, new ISharkCallBack() {

						@Override
						public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
							Log.i(TAG, "5|c1|" + "seqNo" + seqNo + "retCode:" + retCode + "|dataRetCode:" + dataRetCode );
							if((retCode == 0) && (dataRetCode == 0) ){
								Log.i(TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|sendShark|success");
								for(String k : keys){
									ReportRecordStore.remove(config.mContext, k);									
									Log.i(TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|sendShark|success|remove|" + k);
								}

							}else{
								Log.i(TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|sendShark|failure|retCode:" + retCode + "|dataRetCode:" + dataRetCode);
								registerNetworkReceiver();
							}
							reporting = false;
						}
					});
				}
				break;
			}
			// Registers sharkPushListener for command 10010. onRecvPush returns null for any other
			// cmdId.
			case MSG_CONCH_PUSH_AFTER_REGISTER:{
				IShark shark = getShark();
				if(shark == null){
					return;
				}
				shark.registerSharkPush(10010, new SCPushConchs(), 2, sharkPushListener);
				Log.i(TAG, "conch push register finish");
				break;
			}
			default:
				break;
			}
		}

	}
	
	/**
	 * last_vc is written only when the stored value reads as 0, so the first run records the
	 * current version code. After that, checkConchCache sees a change only when the version code
	 * really differs.
	 */
	public ConchServiceImpl(ConchConfig config){
		handlerThread = new HandlerThread("ConchHandler");
		handlerThread.start();
		handler = new ConchHandler(handlerThread.getLooper());

		this.config = config;
		
		int cacheVc = (Integer)ReportRecordStore.get(this.config.mContext, LAST_VERSION_CODE, 0);//上次的VersionCode
		if(cacheVc == 0){
			ReportRecordStore.put(this.config.mContext, LAST_VERSION_CODE, getVersionCode(this.config.mContext));//记录最初的VersionCode
		}
		//注册push
		handler.sendEmptyMessage(MSG_CONCH_PUSH_AFTER_REGISTER);
	}


	/**
	 * Double-checked locking on the volatile instance. The config from the first call is kept and
	 * configs from later calls are ignored.
	 */
	public static ConchServiceImpl getInstance(final ConchConfig config){
		if(instance == null){
			synchronized (ConchServiceImpl.class) {
				if(instance == null){
					instance = new ConchServiceImpl(config);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns -1 for null, blank or non-numeric text. Only the check trims, so "12" gives 12, ""
	 * gives -1 and " 12" gives -1 because Integer.valueOf rejects the space.
	 */
	public static int parseIntSafe(String intStr){
		try {
			if(intStr != null && intStr.trim().length() > 0){
				return Integer.valueOf(intStr);
			}
		} catch (Exception e) {

		}
		return -1;
	}

	public IShark getShark(){

		return config.mIShark;
	}

	/**
	 * 上报结果
	 */
	@Override
	public void reportConchResult(long taskId, long taskSeqno, int cmdId,
			int conchSeqno, int phase, int result) {
		Log.i(TAG, "reportConchResult result :" + cmdId + ':' + taskId);
		Log.i(TAG, "2|c0|" + taskId + "|" + cmdId );
		ConchResult cr = new ConchResult();
		cr.taskId = taskId;
		cr.taskSeqno = taskSeqno;
		cr.cmdId = cmdId;
		cr.conchSeqno = conchSeqno;
		cr.phase = phase;
		// phase picks the field that carries result: 1 sets action, 2 sets confirmType, and 3 or
		// any other value sets result.
		switch (phase) {
		case 1:
			cr.action = result;
			break;

		case 2:
			cr.confirmType = result;
			break;
		case 3:
			cr.result = result;
			break;
		default:
			cr.result = result;
			break;
		}
		synchronized (lock) {
			conchResults.add(cr);
		}

		// Removing the pending report message before sending coalesces bursts, so several results
		// reported before the handler runs go out in one batch.
		handler.removeMessages(MSG_REPORT_CONCH_RESULTS);
		handler.sendMessage(handler.obtainMessage(MSG_REPORT_CONCH_RESULTS));
	}

	@Override
	public void registerConchPush(int conchCmdId, IConchPushListener listener) {
		Log.i(TAG, "registerConchPush cmdId:" + conchCmdId);
		if(listener == null){
			Log.i(TAG, "registerConchPush listener is null!");
			return;
		}
		synchronized (lock) {
			// A second listener for a cmdId that is already taken is logged and dropped.
			if(CheckUtil.isNull(localListeners.get(conchCmdId))){
				localListeners.put(conchCmdId, listener);
				// Each new registration restarts a one-second delay before a cache check. That
				// check lets pushes stored earlier for this cmdId reach the new listener.
				handler.removeMessages(MSG_CHECK_CONCH_PUSH_CACHE);
				handler.sendEmptyMessageDelayed(MSG_CHECK_CONCH_PUSH_CACHE, 1000);
			}else{
				Log.i(TAG, "registerConchPush cmdId " + conchCmdId + " duplicate");
			}
		}
	}

	@Override
	public void unRegisterConchPush(int conchCmdId) {
		Log.i(TAG, "unRegisterConchPush cmdId:" + conchCmdId );
		synchronized (lock) {
			// Stored id_ entries are left alone. Pushes for this cmdId that arrive afterwards are
			// cached as unregistered.
			if(!CheckUtil.isNull(localListeners.get(conchCmdId))){
				localListeners.remove(conchCmdId);			
				Log.i(TAG, "unRegisterConchPush remove cmdId:" + conchCmdId);
			}	
		}


	}


	@Override
	public void registerConchPush(List<Integer> conchCmdIds,
			IConchPushListener listener) {
		// Nothing is registered when the list is empty or the listener is null. Taken cmdIds are
		// skipped one by one, so the listener gets every free cmdId in the list.
		if(CheckUtil.isEmpty(conchCmdIds) || CheckUtil.isNull(listener)){
			Log.i(TAG, "registerConchPush cmdIds or listener is null!");
			return;
		}
		Log.i(TAG, "registerConchPush cmdIds:" + conchCmdIds.size());
		synchronized (lock) {
			for (Integer cmdId : conchCmdIds) {
				if(CheckUtil.isNull(localListeners.get(cmdId))){
					Log.i(TAG, "registerConchPush cmdId:" + cmdId);
					localListeners.put(cmdId, listener);
					handler.removeMessages(MSG_CHECK_CONCH_PUSH_CACHE);
					handler.sendEmptyMessageDelayed(MSG_CHECK_CONCH_PUSH_CACHE, 1000);
				}else{
					Log.i(TAG, "registerConchPush cmdId " + cmdId + " duplicate");				
				}
			}	
		}

	}

	@Override
	public void unRegisterConchPush(List<Integer> conchCmdIds) {
		if(CheckUtil.isEmpty(conchCmdIds)){
			Log.i(TAG, "unRegisterConchPush cmdIds is empty!");
			return;
		}
		Log.i(TAG, "unRegisterConchPush cmdIds:");
		synchronized (lock) {
			for (Integer cmdId : conchCmdIds) {

				if(!CheckUtil.isNull(localListeners.get(cmdId))){
					Log.i(TAG, "unRegisterConchPush cmdId:" + cmdId );
					localListeners.remove(cmdId);						
				} 
			}	
		}

	}

	@Override
	public void pullConch() {
		Log.i(TAG, "pullConch");
		IShark shark = getShark();
		if(shark == null){
			return;
		}

		// Sends cmdId 0 in the request. The response is only logged and no listener is called,
		// unlike pullConch(int).
		CSPullConchs cSPullConchs = new CSPullConchs();
		cSPullConchs.cmdId = 0;
		shark.sendShark(11, cSPullConchs, new SCPullConchs(), 2, new ISharkCallBack() {

			@Override
			public void onFinish(int seqNo, int cmdId, int retCode,
					int dataRetCode, JceStruct resp) {
				Log.i(TAG, "seqNo:" + seqNo + "  cmdId:" + cmdId + "  retCode:" + retCode + "  dataRetCode:" + dataRetCode);
			}
		});
	}

	@Override
	public void pullConch(int conchCmdId) {
		//如果用户没注册，那么不应该发送
		Log.i(TAG, "pullConch : conchCmdId:" + conchCmdId );
		// Pulls only for a cmdId that has a listener, because the callback answers through that
		// listener.
		final IConchPushListener listener = localListeners.get(conchCmdId);
		if(CheckUtil.isNull(listener)){
			Log.i(TAG, "pullConch cmdId " + conchCmdId + " listener == null" );
			return;
		}
		IShark shark = getShark();
		if(shark == null){
			return;
		}

		final int cmdId = conchCmdId;

		CSPullConchs  cSPullConchs = new CSPullConchs();
		cSPullConchs.cmdId = conchCmdId;
		shark.sendShark(11, cSPullConchs, new SCPullConchs(), 2, new ISharkCallBack() {

			@Override
			public void onFinish(int seqNo, int respCmdId, int retCode,
					int dataRetCode, JceStruct resp) {
				// mErrorCode is set before any MSG_ON_RECEIVE_PUSH is posted, so the listener can
				// read it when it gets a null push. For example, retCode 5 gives -7995; retCode 0
				// with dataRetCode 3 gives -8077; both 0 with a response cmdId other than 10011
				// gives -4000.
				listener.mErrorCode = 0;
				if(retCode != 0 ){
					listener.mErrorCode = retCode - 8000;
				}else if(dataRetCode != 0){
					listener.mErrorCode = dataRetCode - 8080;
				}else if(respCmdId != 10011){
					listener.mErrorCode = -4000;
				}				
				if(listener.mErrorCode != 0){
					handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, cmdId, 0, null));
					return;
				}

				// A missing or empty task list still calls the listener once with a null push,
				// with mErrorCode left at 0.
				if(CheckUtil.isNull(resp) || CheckUtil.isEmpty(((SCPullConchs)resp).conchTaskList)){
					handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, cmdId, 0, null));
					Log.i(TAG, "resp == null");
					return;
				}
				boolean isMatched = false; //用于判断是否有匹配的补量
				
				CSConchPushResult cSConchPushResult = new CSConchPushResult();
				cSConchPushResult.conchResultList = new ArrayList<ConchPushResult>();
				
				SCPullConchs csPullConchs = (SCPullConchs)resp;
				// Each item gets one result: 3 for a task with no items, 5 for an item of another
				// cmdId, 4 for an expired item, and 1 for an item passed to the listener. All
				// results go back in one command 13 request with no callback.
				for (ConchTask conchTask : csPullConchs.conchTaskList) {
					if(CheckUtil.isEmpty(conchTask.conchList)){
						Log.i(TAG, "pullConch|(conchTask.conchList == null) || (conchTask.conchList.size() == 0)|conchTask.taskId:" + conchTask.taskId);
						cSConchPushResult.conchResultList.add(createConchPushResult(conchTask.taskId, conchTask.taskSeqno, null, 3));
						continue;
					}
					for (Conch conch : conchTask.conchList) {	

						//如果本次拉取的补量的cmdId不属于是需要的补量，无权处理
						if(conch.cmdId != cmdId){
							cSConchPushResult.conchResultList.add(createConchPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 5));
							continue;
						} 
						Log.i(TAG, "isMatched = true");
						isMatched = true;
						// validEndTime is in seconds and 0 means no end. For example, 100 becomes
						// 100000 ms and is compared with the current time in milliseconds.
						if(conch.time != null && conch.time.validEndTime != 0 && conch.time.validEndTime * 1000L < System.currentTimeMillis()){
							Log.i(TAG, "pullConch|expired conch! taskId:" + conchTask.taskId + ",cmdId:" + conch.cmdId + ", validEndTime:" 
									+ conch.time.validEndTime * 1000L + ", currentTime:" + System.currentTimeMillis());
							cSConchPushResult.conchResultList.add(createConchPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 4));
							continue;
						}

						handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, new ConchPushInfo(conchTask.taskId, conchTask.taskSeqno, conch)));
						cSConchPushResult.conchResultList.add(createConchPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 1));
					}
				} 

				// If no item carried the requested cmdId, the listener is still called once with a
				// null push.
				if(!isMatched ){
					handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, cmdId, 0, null));
				}

				if(cSConchPushResult.conchResultList.size() > 0){
					IShark shark = getShark();
					if(shark == null){
						return;
					}
					shark.sendShark(13, cSConchPushResult, new SCConchPushResult(), 2, null);
				}

			}
		});
	}

	/**
	 * Runs on the IShark callback thread and only posts deliveries to handler. It returns the
	 * per-item results in a Triple with pushId and cmdId, or null when the push is ignored.
	 */
	public ISharkPushListener sharkPushListener = new ISharkPushListener() {

		@Override
		public Triple<Long, Integer, JceStruct> onRecvPush(int seqNo,
				long pushId, int cmdId, JceStruct push) {

			Log.i(TAG, "ConchServiceImpl onRecvPush" + seqNo+ ":pushId:" + pushId + " cmdId:" + cmdId);

			Log.i(TAG, "1|" + seqNo + "|"+ pushId + "|" + cmdId);

			//判断是否是ECmd_SCPushConch命令
			if(cmdId != 10010){
				Log.i(TAG, "onRecvPush|cmdId != ECmd.Cmd_SCPushConch : " + cmdId);
				return null;
			}

			Log.i(TAG, "onRecvPush|recv conch push");

			SCPushConchs scPushConchs = (SCPushConchs)push;

			// A missing payload or an empty task list returns null, and no result is built.
			if(scPushConchs == null){
				Log.i(TAG, "onRecvPush|scPushConchs == null");
				Log.i(TAG, "1|e1");
				return null;
			}
			List<ConchTask> conchTasks = scPushConchs.conchTaskList;
			if((conchTasks == null) || (conchTasks.size() == 0)){
				Log.i(TAG, "onRecvPush|scPushConchs is not null but conchTasks is null!");
				Log.i(TAG, "1|e2");
				return null;
			}

			CSConchPushResult cSConchPushResult = new CSConchPushResult();
			cSConchPushResult.conchResultList = new ArrayList<ConchPushResult>();
			for (ConchTask conchTask : conchTasks) {
				if((conchTask.conchList == null) || (conchTask.conchList.size() == 0)){
					Log.i(TAG, "onRecvPush|(conchTask.conchList == null) || (conchTask.conchList.size() == 0)|conchTask.taskId:" + conchTask.taskId);
					cSConchPushResult.conchResultList.add(createConchPushResult(conchTask.taskId, conchTask.taskSeqno, null, 3));
					Log.i(TAG, "1|e3|" + conchTask.taskId + "|" + conchTask.taskSeqno);
					continue;
				}
				for (Conch conch : conchTask.conchList) {
					//判断补量是否已经过期
					if(conch.time != null && conch.time.validEndTime != 0 && conch.time.validEndTime * 1000L < System.currentTimeMillis()){
						Log.i(TAG, "onRecvPush|expired conch! taskId:" + conchTask.taskId + ",cmdId:" + conch.cmdId + ", validEndTime:" 
						+ conch.time.validEndTime * 1000L + ", currentTime:" + System.currentTimeMillis());
						cSConchPushResult.conchResultList.add(createConchPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 4));
						continue;
					}
					Log.i(TAG, "onRecvPush|conch cmdId:" + conch.cmdId);
					ConchPushInfo conchPushInfo = new ConchPushInfo(conchTask.taskId, conchTask.taskSeqno, conch);
					
					//判断是否是盖头补量
					if(conch.cmdId == 1701){
						// When a stored pending push exists, handleRevokeTask answers the revoke
						// fully. When nothing is stored it returns null, and the revoke item falls
						// through to normal delivery using the revoke info it now carries.
						ConchPushResult revokePushResult = handleRevokeTask(conchPushInfo);
						if(revokePushResult != null){
							cSConchPushResult.conchResultList.add(revokePushResult);
							continue;
						}
					}
					// Looks up the revoked cmdId when revoke info was set, the same way
					// handleMessage chooses the listener.
					if(localListeners.get((conchPushInfo.mRevokeInfo == null) ? conch.cmdId : conchPushInfo.mRevokeInfo.mRevokeCmdId) != null){
						Log.i(TAG, "onRecvPush|conch cmdId:" + conch.cmdId + "mLocalConchPushListener is not null");
						Log.i(TAG, "1|c1|" + conchTask.taskId + "|" + conch.cmdId );
						handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, conchPushInfo));
						//返回整包结果
						cSConchPushResult.conchResultList.add(createConchPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 1));
						continue;
					}
					Log.i(TAG, "onRecvPush|conch cmdId:" + conch.cmdId + "no registered!");
					Log.i(TAG, "1|c2|" + conchTask.taskId + "|" + conch.cmdId );

					Log.i(TAG, "onRecvPush|conch cmdId:" + conch.cmdId + "no registered ER_Publish_Delayed");
					// With no listener the item is reported as 6 and stored under
					// id_<cmdId>_<conchSeqno>, so a later registration lets checkConchCache
					// deliver it. A later push with the same cmdId and conchSeqno overwrites the
					// stored one.
					cSConchPushResult.conchResultList.add(createConchPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 6));

					String conchId = ConchPushInfo.conchPushInfo2String(conchPushInfo);
					if(!TextUtils.isEmpty(conchId)){
						//写入缓存中
						ReportRecordStore.put(config.mContext, PREFIX_CONCH_PUSH + conch.cmdId + "_" + conch.conchSeqno, conchId);
					}
				}
			}

			//上报收到补量结果
			return new Triple<Long, Integer,JceStruct>(pushId, cmdId, cSConchPushResult);
		}
	};

	/**
	 * Missing params give result 3. Otherwise params decode to NewCommonConchArgs, where newParam
	 * entries 2 and 3 hold the revoked cmdId and conchSeqno; for example, "300" and "5" give the
	 * key id_300_5. The revoke info is set on the item before the store lookup, so it stays set
	 * even when null is returned.
	 */
	public final ConchPushResult handleRevokeTask(ConchPushInfo conchPushInfo ){
		if(conchPushInfo.mConch.params == null){
			return createConchPushResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, conchPushInfo.mConch, 3);
		}

		//解析params
		NewCommonConchArgs args = JceStructUtil.getJceStruct(conchPushInfo.mConch.params, new NewCommonConchArgs(), false);
		// A missing or non-numeric entry becomes -1, which builds a key such as id_-1_-1 that only
		// matches if such an entry was stored.
		int revokeCmdId = parseIntSafe(args.newParam.get(2));
		int conchSeqno = parseIntSafe(args.newParam.get(3));
		conchPushInfo.mRevokeInfo = new RevokeTaskInfo(revokeCmdId, conchSeqno);

		//从缓存中读取
		String revokeKey = PREFIX_CONCH_PUSH + revokeCmdId + "_" + conchSeqno;
		String revokeConchFlag = (String)ReportRecordStore.get(config.mContext, revokeKey, "");
		// If an entry is found it is finished with result 11 and a cached upload is triggered. The
		// revoke item itself is reported as 1 in the push reply and also queued as a phase-3 conch
		// result with value 1.
		if(!TextUtils.isEmpty(revokeConchFlag)){
			ConchPushInfo conchPushInfo2 = ConchPushInfo.string2ConchPushInfo(revokeConchFlag);
			if(conchPushInfo2 != null && conchPushInfo2.mConch != null){
				//ER_Revoke
				Log.i(TAG, "handleRevokeTask|ER_Revoke|" + conchPushInfo2.mTaskId + "|" + conchPushInfo2.mConch.cmdId);
				//上报补量结果
				finishConchPush(revokeKey, conchPushInfo2, 11);

				//触发缓存上报
				if(!reporting){
					handler.removeMessages(MSG_REPORT_CACHE_PUSH_RESULTS);
					handler.sendEmptyMessage(MSG_REPORT_CACHE_PUSH_RESULTS);
				}
			}
			//上报补量结果
			ConchPushResult pushResult = createConchPushResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, conchPushInfo.mConch, 1);
			reportConchResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, conchPushInfo.mConch.cmdId, conchPushInfo.mConch.conchSeqno,
					3, 1);
			return pushResult;
		}

		return null;
	}

	/**
	 * A null conch leaves cmdId and conchSeqno at their struct defaults, which is how a task with
	 * no items is reported.
	 */
	public final ConchPushResult createConchPushResult(long taskId, long taskSeqno, Conch conch, int busCode){
		Log.i(TAG, "createConchPushResult :taskId" + taskId);
		ConchPushResult conchPushResult = new ConchPushResult();
		conchPushResult.taskId = taskId;
		conchPushResult.taskSeqno = taskSeqno;
		if(conch != null){
			Log.i(TAG, "createConchPushResult :taskId" + taskId + " conch:" + conch.cmdId);
			conchPushResult.cmdId = conch.cmdId;
			conchPushResult.conchSeqno = conch.conchSeqno;
		}
		conchPushResult.result = busCode;
		return conchPushResult;
	}

	/**
	 * Each call builds a new receiver and stores it in networkReceiver; errors are swallowed. Any
	 * connectivity change with a nonzero status posts a cached upload, which unregisters the
	 * receiver first.
	 */
	public final void registerNetworkReceiver() {
		try {  
			IntentFilter intentFilter = new IntentFilter();  
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
			networkReceiver = new UpdateInfo();
			config.mContext.registerReceiver(networkReceiver, intentFilter);
			networkReceiver.setListener(new UpdateInfo.NetworkListener() {

				@Override
				public void onNetworkChanged(int status) {
					if(status != 0){
						handler.removeMessages(MSG_REPORT_CACHE_PUSH_RESULTS);
						handler.sendEmptyMessage(MSG_REPORT_CACHE_PUSH_RESULTS);
						Log.i(TAG, "mNetworkMsgReceiver onReceive network connected!");
					}
				}
			});
		} catch (Throwable e) {
		}  
	}

	/**
	 * Errors, such as a receiver that was never registered or was already removed, are swallowed,
	 * so this can run at the start of every cached upload.
	 */
	public final void unregisterNetworkReceiver(){
		try {
			config.mContext.unregisterReceiver(networkReceiver);
		} catch (Throwable e) {
		}
	}

	/**
	 * Called with codes 7, 8 and 9 from checkConchCache and 11 from handleRevokeTask. The stored
	 * result is uploaded later by MSG_REPORT_CACHE_PUSH_RESULTS.
	 */
	public final void finishConchPush(String key, ConchPushInfo conchPushInfo, int result){
		ConchPushResult pushResult = createConchPushResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, 
				conchPushInfo.mConch, result);
		
		// The stored result is keyed by cmdId and conchSeqno, as the pending push is. The pending
		// push is removed only after its result is stored.
		ReportRecordStore.put(config.mContext, PREFIX_PUSH_RESULT + conchPushInfo.mConch.cmdId + "_" + conchPushInfo.mConch.conchSeqno, serializeConchPushResult(pushResult));
		ReportRecordStore.remove(config.mContext, key);
	}


	
	/**
	 * Writes the struct at tag 0 with UTF-8 strings and hex-encodes the bytes so they fit a string
	 * store value; parseConchPushResult reverses this. Null input gives null.
	 */
	public final String serializeConchPushResult(ConchPushResult pushResult){
		String hexStr = null;
		if(pushResult == null){
			return hexStr;
		}
		JceOutputStream jceOutputStream = new JceOutputStream();
		jceOutputStream.setServerEncoding("UTF-8");
		jceOutputStream.write(pushResult, 0);
		byte[] request = jceOutputStream.toByteArray();
		hexStr = ConvertUtil.bytesToHexString(request);
		return hexStr;
	}

	/**
	 * Empty or null text gives null. Otherwise it reads tag 0 as optional, matching the tag
	 * written by serializeConchPushResult.
	 */
	public final ConchPushResult parseConchPushResult(String hexStr){
		if(TextUtils.isEmpty(hexStr)){
			return null;
		}
		byte[] data = ConvertUtil.hexStringToByte(hexStr);
		JceInputStream jceInputStream = new JceInputStream(data);
		jceInputStream.setServerEncoding("UTF-8");
		return (ConchPushResult) jceInputStream.read(new ConchPushResult(), 0, false);
	}
	
	/**
	 * Returns 0 when the package info cannot be read.
	 */
	public static int getVersionCode(Context context){
		int versionCode = 0;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Throwable e) {
		}
		return versionCode;
	}
	
	/**
	 * Each id_ entry ends in one of three ways: result 7 when the version code changed since
	 * last_vc, 8 when expired, and 9 when a listener now exists, with delivery queued first.
	 * Otherwise it stays stored. Any finished entry or existing rst_ entry triggers a cached
	 * upload.
	 */
	public final void checkConchCache(){
		Map<String, ?> caches = ReportRecordStore.getAll(config.mContext);
		if((caches == null) || caches.isEmpty()){
			Log.i(TAG, "checkConchCache|(caches == null) || caches.isEmpty()!");
			return;
		}
		int lastVc = (Integer)ReportRecordStore.get(config.mContext, LAST_VERSION_CODE, 0);//上次的VersionCode
		int currentVc = getVersionCode(config.mContext);
		boolean isVcUpdated = false;
		// The new version code is saved right away, so only the first check after an upgrade fails
		// every pending push with 7.
		if(lastVc != currentVc){
			isVcUpdated = true;
			ReportRecordStore.put(config.mContext, LAST_VERSION_CODE, currentVc);//记录最新的VersionCode
		}
		boolean isConchRegistered = false;
		Iterator<? extends Entry<String, ?>> iterator = caches.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, ?> entry = iterator.next();
			String mKey = entry.getKey();
			if(mKey.startsWith(PREFIX_CONCH_PUSH)){
				Log.i(TAG, "checkConchCache|key" + mKey);
				ConchPushInfo mPushInfo = ConchPushInfo.string2ConchPushInfo((String) entry.getValue());
				if(mPushInfo == null){
					continue;
				}
				Conch mConch = mPushInfo.mConch;
				if(mConch == null){
					continue;
				}
				if(isVcUpdated){//版本已更新，将未处理的push结果记为ER_Publish_Delayed_Failed
					Log.i(TAG, "checkConchCache|ER_Publish_Delayed_Failed|" + mPushInfo.mTaskId + "|" + mPushInfo.mConch.cmdId);
					finishConchPush(mKey, mPushInfo, 7);
					isConchRegistered = true;
					continue;
				}
				//将缓存中已过期的结果删除
				if( mConch.time != null && mConch.time.validEndTime != 0 && mConch.time.validEndTime * 1000L < System.currentTimeMillis()){
					//ER_Publish_Delayed_Expired
					Log.i(TAG, "checkConchCache|ER_Publish_Delayed_Expired|" + mPushInfo.mTaskId + "|" + mPushInfo.mConch.cmdId);
					finishConchPush(mKey, mPushInfo, 8);
					isConchRegistered = true;
					continue;
				}
				
				// A key of the form id_<cmdId>_<conchSeqno> splits into three parts, so id_300_5
				// gives cmdId 300; a key with fewer parts gives -1.
				String[] mKeys = mKey.split("_");//获取cmdId
				int cmdId = -1;
				if(mKeys != null && mKeys.length > 2){
					cmdId = parseIntSafe(mKeys[1]);
				}
				if(localListeners == null){
					continue;
				}
				
				int realCmdId = cmdId; //实际cmdId
				// A stored item that carries revoke info waits for the listener of its revoked
				// cmdId, matching handleMessage.
				if(mPushInfo.mRevokeInfo != null){
					realCmdId = mPushInfo.mRevokeInfo.mRevokeCmdId;
				}
				
				if(localListeners.get(realCmdId) == null){
					continue;
				}

				//注册成功则先执行onReceive回调
				Log.i(TAG, "checkConchCache|ER_Publish_Delayed_success|" + mPushInfo.mTaskId + "|" + mPushInfo.mConch.cmdId);//进行回调
				// Both run on the same thread, so the queued delivery runs only after this check
				// returns, by which time its result is already stored as 9.
				handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, mPushInfo));
				finishConchPush(mKey, mPushInfo, 9);
				isConchRegistered = true;

			}else if(mKey.startsWith(PREFIX_PUSH_RESULT)){
				//缓存中有待上报的结果
				if(!isConchRegistered){
					isConchRegistered = true;
				}
			}
		}
		// Skipped while an upload is in flight; those entries wait for the next trigger.
		if(isConchRegistered  && !reporting){
			handler.removeMessages(MSG_REPORT_CACHE_PUSH_RESULTS);
			handler.sendEmptyMessage(MSG_REPORT_CACHE_PUSH_RESULTS);
		}
	}

}
