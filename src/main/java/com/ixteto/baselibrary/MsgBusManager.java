package com.ixteto.baselibrary;

import android.content.Intent;
import android.os.Message;

import com.ixteto.baselibrary.MessageBoxPresenter.MessageBoxResponse;
import com.ixteto.baselibrary.Presenter.Callback;
import com.ixteto.baselibrary.data.bean.ActivityMsgBusStack;
import com.ixteto.baselibrary.utils.log.Logger;
import com.ixteto.baselibrary.utils.perf.PerfTimer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * MsgBusManager
 * 
 */
public class MsgBusManager {

	public final static String TAG = MsgBusManager.class.getSimpleName();
	/**
	 * Singleton registry of message-bus clients by name, a stack of activity clients whose top is
	 * the default target, and each client's code map used to route messages.
	 */
	private static volatile MsgBusManager instance;

	/**
	 * Used only to park postStringMessage and postIntentMessage callers until the next pushStack;
	 * separate from the synchronized monitor.
	 */
	private Lock lock = new ReentrantLock();
	private Condition stackCondition = lock.newCondition();

    /**
     * Keyed by createCodeMap().getName(); names must be unique, and a second registration under
     * the same name is refused.
     */
    private HashMap<String, ActivityMsgBusStack> clientStacks = new HashMap<String, ActivityMsgBusStack>();
    //store the activity clients in stack order
    private Stack<ActivityMsgBusStack> stackList = new Stack<ActivityMsgBusStack>();
    private ActivityMsgBusStack topStack;
    
    //store every clients filter map
    private HashMap<String, MessageCodeMap> clientFilters = new HashMap<String, MessageCodeMap>();

	private MsgBusManager() {
		
	}

	/**
	 * get Instance
	 * 
	 * @return MsgBusManager Instance
	 */
	public static MsgBusManager getInstance() {
		if (instance == null) {
			synchronized (MsgBusManager.class) {
				if (instance == null) {
					instance = new MsgBusManager();
				}
			}
		}
		return instance;
	}

    /**
     * register client msg bus interface class
     *
     * @param isActivityClient is this client class an activity context mew client
     * @param isTopOfStack if this client init on top of the stack
     * @param msgBusClient presenter class that impl this interface
     * @param callBack callBack
     * @return true register success,fail false
     */
    public synchronized boolean registerClient(boolean isActivityClient, boolean isTopOfStack, MessageBoxPresenter msgBusClient, Presenter.Callback<MessageBoxResponse> callBack) {

		// createCodeMap() is called repeatedly and must give the same name every time, since that
		// name keys both maps.
		if(msgBusClient == null || msgBusClient.createCodeMap() == null){
        	return false;
        }

		String clientName = msgBusClient.createCodeMap().getName();

        //存在のクライアント判定
		if (clientStacks.containsKey(clientName)) {
			Logger.info(TAG, "--------------clicent " + clientName + " is exist");
            return false;
        }

		msgBusClient.setCallback(callBack);

		// A stack id of -1 means the entry is not on the stack; such clients are reachable only by
		// name or by code filters, and popStack ignores them.
		ActivityMsgBusStack newStack = new ActivityMsgBusStack(-1, isActivityClient, msgBusClient);

        //クライアント作成
		clientStacks.put(clientName, newStack);

        //クライアント登録済み
		clientFilters.put(clientName, msgBusClient.createCodeMap());

        //如果是activity并且是需要最上层的挂载上去
		if (isActivityClient && isTopOfStack) {
			topStack = newStack;
			pushStack(newStack);
		}

		Logger.info(TAG, "------registerMsgBusClient--------clicent " + clientName);

        return true;
    }

    public synchronized void unregisterClient(MessageBoxPresenter msgBusClient) {
        unregisterClient(true, msgBusClient);
    }

    /**
     * unregister client msg bus interface class
     * 
     * @param  isRemoveClient 是否需要释放掉整个客户端的注册记录
     * @param topClient presenter class that impl this interface
     */
    public synchronized void unregisterClient(boolean isRemoveClient, MessageBoxPresenter topClient) {

		if (topClient == null || topClient.createCodeMap() == null) {
			return;
		}

		String clientName = topClient.createCodeMap().getName();

		ActivityMsgBusStack stack = clientStacks.get(clientName);

		// When false, the client's own records are kept and only the entries above it on the stack
		// are popped.
		if (isRemoveClient) {
			//remove this msg bus client stack
			clientStacks.remove(clientName);
			// remove the messageCodeMap filter
			clientFilters.remove(clientName);
		}

		if(stack == null){
			return ;
		}

        //如果是业务activity类型的首先pop自己，之后再接着pop自己后面
		if (stack.isActivityClient()) {
			// Non-activity clients are only dropped from the maps; the stack is left untouched.
			popStack(isRemoveClient, stack);
		}
    }

	//清除所有的信息从既存のmap集合内
	public synchronized void reset() {
		// Drops every registration and stack entry without sending the popped clients an empty
		// message.
		clientStacks.clear();
		stackList.clear();
		topStack = null;
		clientFilters.clear();
		signalWaiters();
		lock = new ReentrantLock();
		stackCondition = lock.newCondition();
	}

	/**
	 * Wake up all threads waiting in awaitSignal.
	 */
	private void signalWaiters() {
		lock.lock();
		try {
			stackCondition.signalAll();
		} catch (Exception e) {
			e.printStackTrace();
		}
		lock.unlock();
	}

	/**
	 * Block until a stack is pushed.
	 */
	private void awaitSignal() {
		Lock currentLock;
		Condition currentCondition;
		synchronized (this) {
			currentLock = lock;
			currentCondition = stackCondition;
			currentLock.lock();
		}
		try {
			// Waits with no timeout; only a later pushStack, a reset or an interrupt releases the
			// caller, and the interrupt flag is kept.
			currentCondition.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		currentLock.unlock();

	}

	/**
	 * @param clientStack 需要push的对象，clientStack
	 * @return true if stack has been pushed successfully, false otherwise
	 */
	private synchronized boolean pushStack(ActivityMsgBusStack clientStack) {
		if (clientStack == null) {
            return false;
        }

		// The id equals the entry's index in stackList, e.g. the third push gets id 2; popStack
		// compares it with size() - 1.
		clientStack.setStackId(stackList.size());

        //push on top of stack
		stackList.push(clientStack);
		topStack = clientStack;

		//stack signal
		signalWaiters();

		Logger.debug(TAG, "-------pushStack----name=" + clientStack.getMsgBusClient().createCodeMap().computeName() + "--end");

		return true;
		
	}

    /**
     * pop stack by activity msg stack
     *
     * @param isNeedPopItself if this client stack need pop by self, or just only pop above this stack
     * @param popClientStack pop client msg bus client stack
     */
	private synchronized void popStack(boolean isNeedPopItself , ActivityMsgBusStack popClientStack) {
        //だけのmsgbusことは処理する
		if (popClientStack == null || !popClientStack.isActivityClient() || popClientStack.getStackId() < 0 || popClientStack.getMsgBusClient() == null ||popClientStack.getMsgBusClient().createCodeMap() == null) {
			return;
		}

		String clientName = popClientStack.getMsgBusClient().createCodeMap().getName();

		Logger.debug(TAG, "---popStack=" + clientName + "----isNeedPopItself=" + isNeedPopItself);
        //pop up all of the stack above the given client, and the client itself if needed
		if (isNeedPopItself) {
			while (true) {
				if(stackList.size() == 0){
					break;
				}
				// Example: ids 0 to 3 on the stack, popping id 1 including itself removes 3, 2 and
				// 1; without itself, the branch below removes only 3 and 2.
				if(stackList.size() - 1 >= popClientStack.getStackId()) {
					//pop task each time above current one
					popOneTask();
				}else{
					break;
				}
			}
		}else {
			while (true) {
				if (stackList.size() == 0) {
					break;
				}

				if (stackList.size() - 1 > popClientStack.getStackId()) {
					popOneTask();
				} else {
					break;
				}
			}
		}

        // setup top ClientStack

		topStack = null;

		if (!stackList.isEmpty()) {
			topStack = stackList.peek();
		}

	}

	/**
	 * Pop the last stack and clear up coordinating data structure
	 */
	private synchronized void popOneTask() {
		// Each popped client is removed from both maps and sent an empty message.
		ActivityMsgBusStack popStack = stackList.pop();
		MessageBoxPresenter client = popStack.getMsgBusClient();
		String clientName = client.createCodeMap().getName();
		clientStacks.remove(clientName);
		clientFilters.remove(clientName);
		postEmptyMessage(client.getCallback());
		Logger.debug(TAG, "------popStack- popOneTask---="+clientName);
	}
	
	/**
     * Get the client instance associated with the client name.
     * 
     * @param clientName
     *            name of client
     * @return client instance, null if not found.
     */
    public synchronized MessageBoxPresenter getClient(String clientName) {
		if (clientName == null) {
            return null;
        }

		ActivityMsgBusStack stack = clientStacks.get(clientName);
		if (stack == null) {
			return null;
		}
		return stack.getMsgBusClient();
	}

	/**
	 * Get the client instance associated with the top.
	 * 
	 * @return client instance, null if not found.
	 */
	public MessageBoxPresenter getTopClient() {
		return topStack == null ? null : topStack.getMsgBusClient();
	}

	//------------------------------------------------------------------------

	/**
	 * Send an empty message to the callback.
	 */
	@Deprecated
	public void postEmptyMessage(Callback<MessageBoxResponse> callback) {
		Message message = Message.obtain();
		message.what = 3;
		dispatchMessage(message, callback);
	}

	/**
	 * post string message to client and wait for the next stack push
	 */
	@Deprecated
	public void postStringMessage(String json, Callback<MessageBoxResponse> callback) {
		Message message = Message.obtain();
		message.what = 4;
		message.obj = json;
		dispatchMessage(message, callback);
		// Blocks the calling thread until the next client is pushed.
		awaitSignal();
	}

	/**
	 * send a intent message to the msg bus client and wait for the next stack push
	 *
	 * @param intent intent
	 * @param callback response callback
	 */
	@Deprecated
	public void postIntentMessage(Intent intent, Callback<MessageBoxResponse> callback) {
		Message message = Message.obtain();
		message.what = 4;
		message.obj = intent;
		dispatchMessage(message, callback);
		awaitSignal();
	}

	/**
	 * send command message to the msg bus client
	 *
	 * @param callback response callback
	 */
	@Deprecated
	public void postCommandMessage(Callback<MessageBoxResponse> callback) {
		Message message = Message.obtain();
		message.what = 5;
		dispatchMessage(message, callback);
	}

	//post message to client
	@Deprecated
	public void postResetMessage(Callback<MessageBoxResponse> callback) {
		Message message = Message.obtain();
		message.what = 2;
		dispatchMessage(message, callback);
	}

	/**
	 * Post message to the callback.
	 *
	 * @param msg message
	 * @param callback callback
	 */
	@Deprecated
	public void dispatchMessage(Message msg, Callback<MessageBoxResponse> callback) {
		// A null callback or message is dropped without notice.
		if (callback == null || msg == null) {
			return;
		}
		MessageBoxResponse response = new MessageBoxResponse(msg);
		TaskDispatcher.getInstance().postResponse(response, callback);
	}

	/**
	 * Post message to the callback after delayMillis .
	 *
	 * @param msg message
	 * @param callback callback
	 */
	@Deprecated
	public void dispatchMessageDelayed(Message msg, Callback<MessageBoxResponse> callback, long delayMillis) {
		if (callback == null || msg == null) {
			return;
		}
		MessageBoxResponse response = new MessageBoxResponse(msg);
		TaskDispatcher.getInstance().postResponseDelayed(response, callback, delayMillis);
	}

	//------------------------------------------------------------------------

	/**
	 * Send message to filter.
	 * 
	 * @param msg
	 *            message
	 * @param msgCode
	 *            msg code
	 */
	public boolean dispatchToFilters(Message msg, String msgCode) {
        return dispatchToFiltersDelayed(msg , msgCode , 0);
    }

    public synchronized boolean dispatchToFiltersDelayed(Message msg, String msgCode , long delayTime){
        boolean isSended = false;
        if (msg == null || msgCode == null) {
            return false;
        }
        // Every registered client whose code map contains msgCode receives the message.
        Iterator<String> iterator = clientFilters.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            MessageCodeMap filter = clientFilters.get(key);

            if (!filter.containsCode(msgCode)) {
                //not found this code in this filter && go to next
                continue;
            }
            // found
            if (clientStacks.get(filter.getName()) == null) {
                // Skips filters whose client is no longer registered.
                continue;
            }
            //use the corrent code mapping value and then set it to message
            msg.what = filter.getCode(msgCode);

            MessageBoxPresenter messageBoxClient = clientStacks.get(filter.getName()).getMsgBusClient();

            MessageBoxResponse response = new MessageBoxResponse(msg);

            TaskDispatcher.getInstance().postResponseDelayed(response, messageBoxClient.getCallback(), delayTime);

            isSended = true;
        }
        // True if at least one client was sent the message.
        return isSended;
    }


	/**
	 * send msgCode Msg to specify Client
	 * 
	 * @return has notify client?
	 * */
	public boolean dispatchToClient(Message msg, String msgCode, String clientName) {
        return dispatchToClientDelayed(msg , msgCode , clientName , 0);
    }

    public synchronized boolean dispatchToClientDelayed(Message msg, String msgCode , String clientName , long delayTime){
        boolean isSended = false;
        if (msg == null || msgCode == null || clientName == null) {
            return isSended;
        }

        // False when the client is unknown, has no callback, or its code map lacks msgCode.
        if (!clientStacks.containsKey(clientName)) {
            return isSended;
        }
        ActivityMsgBusStack busStack = clientStacks.get(clientName);
        if (busStack == null) {
            return isSended;
        }
        MessageBoxPresenter messageBoxClient = busStack.getMsgBusClient();
        if(messageBoxClient == null || messageBoxClient.getCallback() == null){
            return isSended;
        }
        if (messageBoxClient.createCodeMap() != null && messageBoxClient.createCodeMap().containsCode(msgCode)) {
            //use the corrent code mapping value and then set it to message
            msg.what = messageBoxClient.createCodeMap().getCode(msgCode);

            MessageBoxResponse response = new MessageBoxResponse(msg);

            TaskDispatcher.getInstance().postResponseDelayed(response, messageBoxClient.getCallback(), delayTime);

            isSended = true;
        }
        return isSended;
    }


    /**
     * 
     * post the json to the top client
     */
	public static void postToTopClient(String json){

        PerfTimer.start();

        MessageBoxPresenter topClient = getInstance().getTopClient();
		// Nothing is sent, and the timer is not stopped, when no client is on top.
		if(topClient != null){
			Message msg = new Message();
			msg.what = 29;
			msg.obj = json;
			getInstance().dispatchMessage(msg, topClient.getCallback());

            PerfTimer.stop();
		}
	}
}
