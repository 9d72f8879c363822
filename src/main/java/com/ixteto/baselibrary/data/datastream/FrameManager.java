/*
 * Buffers streamed item values into fixed-size frames, writes each full frame to a data file
 * indexed by a catalog, and reads frames back for review. Values arrive through addHisData and are
 * queued; a background writer thread feeds them to doAddHisData, which fills curFrameInfo and
 * passes each full frame through OnSaveFrame to saveFrame. Saved frames stay in an in-memory list
 * of up to 800, and frames read back from the file go into a second sorted cache, so getFrame
 * tries the current frame, then the list, then that cache, and only then the file. openFiles must
 * run before frames are saved or read, and setReview(true) fixes the highest frame ID that lookups
 * accept.
 */
package com.ixteto.baselibrary.data.datastream;

import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class FrameManager {

    private static final String TAG = FrameManager.class.getSimpleName();

    private FrameFile frameFile = null;				//安文件格式组织的Frame数据文件
    private DataStreamFrameCatalog frameCatalog = null;	//Frame数据文件中Frame内容索引
    private TextManger textManger = null;			//实际值、默认值文本
    /**
     * Frame being filled; created with ID 0 on the first value and replaced by a frame with the
     * next ID each time it fills.
     */
    protected FrameInfo curFrameInfo = null;				//当前Frame

    protected LinkedList<FrameInfo> listFrameInfos = null;	//内存中保留的ListFrame
    /**
     * Also caps the size of the reuse cache in updateReuseFrameInfos.
     */
    private final int MAX_LEN_IN_LIST = 800;				//在listFrame中保留的最大Frame的数量
    /**
     * Frame N sits at index N - nStartIDInList; this rises by one each time the list drops its
     * oldest frame.
     */
    protected int nStartIDInList = 0;				//listFrame中第一个非空frame的ID

    private boolean bReview = false;				//是否处于回看状态
    /**
     * Set only when review starts, yet getFrame rejects any ID above it whether or not review is
     * active.
     */
    private int nMaxReviewFrameID = 0;				//回看的最大FrameID
    private int nCurReviewFrameID = 0;				//当前回看FrameID
    private FrameInfo curReviewFrameInfo = null;			//当前回看FrameInfo
    private ArrayList<FrameInfo> curReviewFrameInfos = null;			//当前Timeline中回看FrameInfo
    /**
     * A TreeMap, so the lowest and highest cached IDs can be evicted through firstKey and lastKey.
     */
    private SortedMap<Integer, FrameInfo> frameInfosForReuse = null;	//文件读出的FrameInfo对象缓存
    private int nFirstFrameIDInReuse = 0;			//在回看状态下保留的第一个FrameID
    private int nLastFrameIDInReuse = 0;				//在回看状态下保留的最后一个FrameID（比第一个大）

    /**
     * No capacity is given, so addHisData returns at once and values are written in the order they
     * were queued.
     */
    private BlockingQueue<Pair<Integer, HistoryData.ITEM>> dataForAddBlockingQueue =
            new LinkedBlockingDeque<Pair<Integer, HistoryData.ITEM>>();	//写线程数据接收队列
    protected Thread thread = null;				//写线程

    private ArrayList<DataStreamItemInfo> arrItemInfosForReference = null;	//回看开始时的参量信息列表
    private String strDataCatalogFile;
    private String strDataFile;
    private String strTextCatalogFile;
    private String strTextFile;

    //数据录制管理对象
    public FrameManager(String strDataCatalogFile, String strDataFile, String strTextCatalogFile, String strTextFile)
    {
        this.strDataCatalogFile = strDataCatalogFile;
        this.strDataFile = strDataFile;
        this.strTextCatalogFile = strTextCatalogFile;
        this.strTextFile = strTextFile;
    }

    /**
     * Queues one item value; the writer thread adds it to the current frame (doAddHisData), so the
     * caller never waits for the files.
     */
    public void addHisData(int nItemIndex, HistoryData.ITEM item) {
        if (item == null) {
            return;
        }
        startWriter();
        dataForAddBlockingQueue.offer(new Pair<Integer, HistoryData.ITEM>(nItemIndex, item));
    }

    /**
     * Starts the writer thread on first use. It drains the queue in order until interrupted
     * (RecordManager interrupts it when the recording ends).
     */
    private synchronized void startWriter() {
        // thread is checked and set under this method's lock, so concurrent first calls create
        // only one writer.
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // take blocks while the queue is empty; an interrupt during the wait
                        // throws InterruptedException and ends the loop.
                        Pair<Integer, HistoryData.ITEM> data = dataForAddBlockingQueue.take();
                        doAddData(data.first, data.second);
                    }
                } catch (InterruptedException e) {
                    Log.d(TAG, "history writer stopped");
                }
            }
        }, "DataStreamHistoryWriter");
        // Daemon, so a writer waiting on an empty queue does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Runs on the writer thread and unpacks a queued ITEM into the parameter list of doAddHisData.
     */
    private void doAddData(int nItemIndex, HistoryData.ITEM item) {
    	doAddHisData(
				nItemIndex,
				item.bDigit,
				item.strEnValue,
				item.strMeValue,
				item.fEnMinExist, item.fMeMinExist,
				item.fEnMaxExist, item.fMeMaxExist,
				item.fEnAvg, item.fMeAvg,
				item.lUpdTime,
                item.precition);
    }

    /**
     * 获取文本管理对象
     */
    public final synchronized TextManger getTextManger() {
        return textManger;
    }

    /**
     * 添加数据项
     */
    final public synchronized void doAddHisData(int nMainIndex, boolean bDigit, String strEnValue, String strMeValue, float fEnMinExist, float fMeMinExist, float fEnMaxExist, float fMeMaxExist, float fEnAvg, float fMeAvg, long lMaxTime, int precition) {
        // addItem returning false means the frame is full: that frame is saved, a frame with the
        // next ID replaces it and the same value is retried there, so a value that overflows frame
        // 3 becomes the first entry of frame 4.
        if (curFrameInfo == null) {
            curFrameInfo = new FrameInfo(this, 0);
        }
        //如果当前FrameManager未满，直接添加
        if (!curFrameInfo.addItem(nMainIndex, bDigit, strEnValue, strMeValue, fEnMinExist, fMeMinExist, fEnMaxExist, fMeMaxExist, fEnAvg, fMeAvg, lMaxTime)) {
            //如果当前FrameInfo已满，添加Frame到物理文件
            addFrame(curFrameInfo);
            //创建新的FrameInfo
            curFrameInfo = new FrameInfo(this, curFrameInfo.nFrameID + 1);
            //尝试重新添加失败的数据项
            doAddHisData(nMainIndex, bDigit, strEnValue, strMeValue, fEnMinExist, fMeMinExist, fEnMaxExist, fMeMaxExist, fEnAvg, fMeAvg, lMaxTime, precition);
        }
    }

    /**
     * //初始化FrameManager回看状态 bReview 开始、结束回看标志
     */
    public final synchronized ArrayList<DataStreamItemInfo> setReview(boolean bReview) {
        // Repeating the current state changes nothing and returns the list captured when review
        // last started, which is null if it never started.
        if (this.bReview == bReview) {
            return this.arrItemInfosForReference;
        }
        this.bReview = bReview;
        if (!bReview) {
            //为退出回放模式
            nCurReviewFrameID = 0;
            curReviewFrameInfo = null;
            curReviewFrameInfos = null;
        } else {
            //初始化回放模式
            //通知基类更新最新参量信息列表
            arrItemInfosForReference = onGetReferenceItemInfos();
            //为参量信息列表创建历史信息列表
            //添加可读参量，在回放时只显示最后一次的值
            HistoryItemInfo.setItemInfosWhenFreeze(arrItemInfosForReference);
            //更新最后一个Frame
            nMaxReviewFrameID = frameCatalog.getMaxFrameID();
            // nMaxReviewFrameID must be set first because getFrame rejects IDs above it; review
            // opens on the newest cataloged frame.
            curReviewFrameInfo = getFrame(nMaxReviewFrameID);
            nCurReviewFrameID = nMaxReviewFrameID;
            //清理当前回看显示Frames
            curReviewFrameInfos = null;
        }

        return arrItemInfosForReference;
    }

    /**
     * 设置当前回看Frame
     */
    public final synchronized boolean setCurReviewFrame(int nCurReviewFrameID) {
        //验证
        if (!bReview || nCurReviewFrameID > nMaxReviewFrameID) {
            return false;
        }
        if (this.nCurReviewFrameID == nCurReviewFrameID) {
            return true;
        }

        //获得当前回看Frame
        curReviewFrameInfo = getFrame(nCurReviewFrameID);
        // Negative IDs pass the check above but getFrame returns null for them, so they fail here;
        // on success the window is cleared so the next getReviewItemValues call rebuilds it around
        // the new frame.
        if (curReviewFrameInfo != null) {
            this.nCurReviewFrameID = nCurReviewFrameID;

            //清理当前回看显示Frames
            curReviewFrameInfos = null;
            return true;
        } else {
            return false;
        }
    }


    /**
     * 获取总Frame数量
     */
    public final synchronized int getTotalFrameCount() {
        //如果有当前FrameInfo
        if (curFrameInfo != null) {
            //返回最后一个Frame的ID+1
            return curFrameInfo.nFrameID + 1;
        }
        //如果没有当前FrameInfo，返回0
        else {
            // No frame started yet; otherwise the count is the current ID plus one, e.g. 5 while
            // frame 4 is being filled.
            return 0;
        }
    }

    /**
     * 获取当前Frame对象
     */
    public final synchronized FrameInfo getCurrentFrame() {
        return curFrameInfo;
    }

    /**
     * 获取最大FrameID
     */
    public final synchronized int getMaxFrameId() {
        // Comes from the catalog, which saveFrame extends only as full frames are written.
        return frameCatalog.getMaxFrameID();
    }


    /**
     * 获取第一个Frame对象
     */
    public final synchronized FrameInfo getFirstFrame() {
        return getFrame(0);
    }

    /**
     * 获取当前回看Frame对象
     */
    public final synchronized FrameInfo getCurrentReviewFrame() {
        return curReviewFrameInfo;
    }

    /**
     * 获取最后一个回看Frame对象
     */
    public final synchronized FrameInfo getLastReviewFrame() {
        return getFrame(nMaxReviewFrameID);
    }


    /**
     * 获得当前回放Frame中指定数据项
     */
    public final synchronized DataStreamItemInfo getCurReviewItemInfo(int nMainIndex, DataStreamInfo dataStreamInfo) {
        if (curReviewFrameInfo != null) {
            // The frame is the one chosen by setReview or setCurReviewFrame; null before review
            // starts and after it ends.
            return curReviewFrameInfo.getItem(nMainIndex, dataStreamInfo);
        }
        return null;
    }

    /**
     * 获取指定数据项全部可读值、时间
     *
     * @param nMainIndex 数据项Main索引
     * @return 数据项全部可读值
     */
    public final synchronized ArrayList<ValueTimePair> getReviewItemValues(int nMainIndex, DataStreamInfo dataStreamInfo) {
        // Values come out oldest first; the list is empty when there is nothing to show.
        ArrayList<ValueTimePair> queueValuePair = new ArrayList<ValueTimePair>();
        if (bReview) {
            //如果回看缓存 query items array is null
            if (curReviewFrameInfos == null) {
                //从当前回看的Frame开始向前取Frames（fromWhat，最大显示长度）
                prepareReviewList();
            }
            //如果有获取到合适的Frames列表
            if (curReviewFrameInfos != null) {
                //遍历并获取每个Frame的指定数据项
                for (FrameInfo curReviewFrameInfo : curReviewFrameInfos) {
                    if (curReviewFrameInfo == null) {
                        continue;
                    }
                    DataStreamItemInfo itemInfo = curReviewFrameInfo.getItem(nMainIndex, dataStreamInfo);
                    //如果当前Frame相应数据项有效，转换好的(Double, Long)添加到队列中
                    if (itemInfo != null && itemInfo.isDigit() && itemInfo.getValue() != null) {
                        //添加可读值
                        if (itemInfo.getValue().equals("--")) {
                            // A '--' value keeps its point in the series at its time, with
                            // Double.MIN_NORMAL as the value.
                            queueValuePair.add(new ValueTimePair(Double.MIN_NORMAL, itemInfo.getTime()));
                        } else {
                            queueValuePair.add(new ValueTimePair(Util.parseStringToNum(itemInfo.getValue()), itemInfo.getTime()));
                        }
                    }
                }
            }
        } else {
            // Live view: needs at least two saved frames in memory and reads only the in-memory
            // list, never the file.
            if (null != this.listFrameInfos && this.listFrameInfos.size() > 1) {
                Iterator<FrameInfo> iterator = listFrameInfos.descendingIterator();
                FrameInfo frameInfo = iterator.next();
                // The window is measured from the newest frame's time; the walk stops at the first
                // frame 80000 ms or more older, e.g. with the newest at 200000 a frame at 120000
                // ends it.
                long lStartTime = frameInfo.lUpdateTime;
                ArrayList<ValueTimePair> vp = new ArrayList<>();
                //从最新的Frame向前取80秒内的可读值
                while (lStartTime - frameInfo.lUpdateTime < (long) 1000 * 80 && iterator.hasNext()) {
                    DataStreamItemInfo info = frameInfo.getItem(nMainIndex, dataStreamInfo);
                    // Here '--' values and items without a positive time are dropped instead of
                    // kept as placeholders.
                    if (null != info && info.isDigit() && !info.getValue().equals("--") && 0 < info.getTime()) {
                        vp.add(new ValueTimePair(Util.parseStringToNum(info.getValue()), info.getTime()));
                    }
                    frameInfo = iterator.next();
                }

                // vp was filled newest first; reversing gives oldest first, as in the review
                // branch.
                for (int i = vp.size() - 1; i > -1; i--) {
                    queueValuePair.add(vp.get(i));
                }
            }
        }
        return queueValuePair;
    }

    /**
     * 创建目录
     *
     * @param dir 路径字符串
     */
    protected final synchronized void createDir(String dir) {
        File fileDir = new File(dir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    /**
     * 打开相关的所有文件
     */
    protected final synchronized void openFiles() {
        // On FileNotFoundException only the stack trace is printed; the failing field and those
        // after it keep their previous values.
        try {
            frameCatalog = new DataStreamFrameCatalog(strDataCatalogFile);
            frameFile = new FrameFile(strDataFile, this);
            textManger = new TextManger(strTextFile, strTextCatalogFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 为回看列表填充Frames
     */
    private synchronized void prepareReviewList() {
        // Runs only in review, with a review frame set and no window built yet, so the window is
        // built at most once per chosen frame.
        if (bReview == false || curReviewFrameInfo == null || curReviewFrameInfos != null) {
            return;
        }

        curReviewFrameInfos = new ArrayList<FrameInfo>();

        //取基准时间
        long lStartTime = curReviewFrameInfo.lUpdateTime;

        //取时间列表
        FrameInfo tmpFrameInfo;
        ArrayList<FrameInfo> frameInfos = new ArrayList<FrameInfo>();
        // Walks IDs from the current review frame down to 1, skipping IDs getFrame cannot supply;
        // the first frame more than 80000 ms older than the base is still added and ends the walk,
        // e.g. with a base of 100000 a frame at 19000 is included and nothing before it.
        int nTmpFrameID = nCurReviewFrameID;

        while (nTmpFrameID > 0) {
            tmpFrameInfo = getFrame(nTmpFrameID);
            nTmpFrameID--;
            if (tmpFrameInfo == null) {
                continue;
            }
            frameInfos.add(tmpFrameInfo);
            if (lStartTime - tmpFrameInfo.lUpdateTime > (long) 1000 * 80) {
                break;
            }
        }

        //反向放入curReviewFrameInfos，因 FrameInfo 是最新添加到最前面的，所以curReviewFrameInfos要倒序添加
        for (int i = frameInfos.size() - 1; i > -1; i--) {
            curReviewFrameInfos.add(frameInfos.get(i));
        }

    }

    /**
     * 添加FrameInfo
     *
     * @param frame 加入的FrameInfo
     */
    private synchronized boolean addFrame(FrameInfo frame) {
        // Null or empty frames are not handed to OnSaveFrame; the method always returns false.
        if (frame != null && !frame.arrItemInfos.isEmpty()) {
            OnSaveFrame(frame);
        }

        return false;
    }

    protected void saveFrame(FrameInfo frame) {
        //将FrameInfo写入物理文件
        if (frameFile != null) {
            try {
                // The catalog entry takes the data file's length before writeFrame runs, which is
                // the offset where the frame will start; swapping the two calls would point the
                // entry past the frame.
                frameCatalog.addFrameCatalog(frameFile.length(), frame.arrItemInfos.size(), frame.nFrameID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            frameFile.writeFrame(frame);
        }

        //加入内存中保留ListFrame
        if (null == listFrameInfos) {
            listFrameInfos = new LinkedList<FrameInfo>();
        }
        // Frames arrive in ID order, so the list stays contiguous from nStartIDInList.
        listFrameInfos.addLast(frame);
        //如果总量超过最大范围，移除第一个
        if (MAX_LEN_IN_LIST < listFrameInfos.size()) {
            listFrameInfos.removeFirst();
            nStartIDInList++;
        }

    }

    /**
     * 获取相应FrameID的FrameInfo
     *
     * @param nFrameID FrameID
     * @return 符合FrameID要求的FrameInfo
     */
    private synchronized FrameInfo getFrame(int nFrameID) {
        // Only IDs from 0 to nMaxReviewFrameID are looked up; any other ID returns null.
        FrameInfo tmpFrameInfo = null;

        //验证FrameID是否在范围内
        if (nFrameID >= 0 && nFrameID <= nMaxReviewFrameID) {
            //如果是FrameID同当前的一致，直接返回
            if (curFrameInfo != null && curFrameInfo.nFrameID == nFrameID) {
                tmpFrameInfo = curFrameInfo;
            } else if (listFrameInfos != null && nFrameID > nStartIDInList - 1 && nFrameID < nStartIDInList + listFrameInfos.size()) {
                tmpFrameInfo = listFrameInfos.get(nFrameID - nStartIDInList);
            } else if (frameInfosForReuse != null && frameInfosForReuse.containsKey(nFrameID)) {
                tmpFrameInfo = frameInfosForReuse.get(nFrameID);
            } else {
                DataStreamFrameCatalog.FrameCatalogInfo frameCatalogInfo = frameCatalog.getCatalogInfo(nFrameID);
                if (frameCatalogInfo != null) {
                    try {
                        // The catalog entry gives where the frame starts in the data file and how
                        // many items to read.
                        tmpFrameInfo = frameFile.readFrame(frameCatalogInfo.getStartPosInFile(), nFrameID, frameCatalogInfo.getItemCount());
                    } catch (IOException e) {
                        Log.e(TAG, "FrameManager.getFrame error  Frame ID " + nFrameID);
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "FrameManager.getFrame catalog null Frame ID " + nFrameID);
                }
                // Only frames read from the file reach the reuse cache; a null result from a
                // failed read or a missing catalog entry is ignored there.
                updateReuseFrameInfos(tmpFrameInfo);
            }
        }

        return tmpFrameInfo;
    }

    /**
     * 更新FrameInfo缓存列表，在阅读状态下被调用
     */
    private synchronized void updateReuseFrameInfos(FrameInfo reuseFrameInfo) {
        //如果读取的Frame有效，保存在内存中以备重用
        if (reuseFrameInfo != null) {
            if (frameInfosForReuse == null) {
                frameInfosForReuse = new TreeMap<Integer, FrameInfo>();
            }

            //保存读出的FrameInfo
            frameInfosForReuse.put(reuseFrameInfo.nFrameID, reuseFrameInfo);

            //删除ID量大的一端的Frame，防止内存使用量过大
            //更新最大最小ID
            //如果新增加的ID比第一期ID小
            if (nFirstFrameIDInReuse > reuseFrameInfo.nFrameID) {
                // Both bounds start at 0 and only widen here; they shrink only when trimming
                // below.
                nFirstFrameIDInReuse = reuseFrameInfo.nFrameID;
            } else if (nLastFrameIDInReuse < reuseFrameInfo.nFrameID) {
                nLastFrameIDInReuse = reuseFrameInfo.nFrameID;
            }

            //如果当前保存的Frame缓存超过了最大值，移除一端较远的ID
            if (frameInfosForReuse.size() > MAX_LEN_IN_LIST) {
                //如果第一个ID和当前ID相比更接近，移除最后一个ID
                if (reuseFrameInfo.nFrameID - nFirstFrameIDInReuse < nLastFrameIDInReuse - reuseFrameInfo.nFrameID) {
                    // Over 800 entries, two entries go from the end farther from the new ID: with
                    // bounds 0 and 850, loading 100 gives 100 < 750, so the two highest keys are
                    // removed and the last bound moves to the new highest key.
                    frameInfosForReuse.remove(frameInfosForReuse.lastKey());
                    frameInfosForReuse.remove(frameInfosForReuse.lastKey());

                    nLastFrameIDInReuse = frameInfosForReuse.lastKey();
                } else {
                    // Otherwise the two lowest keys go and the first bound moves to the new lowest
                    // key.
                    frameInfosForReuse.remove(frameInfosForReuse.firstKey());
                    frameInfosForReuse.remove(frameInfosForReuse.firstKey());

                    nFirstFrameIDInReuse = frameInfosForReuse.firstKey();
                }
            }
        }
    }

    public final synchronized void clear() {
        // The subclass hook runs first; then the memory caches empty, and the current frame, if
        // any, restarts at ID 0 so new frames map from list index 0 again.
        onClear();

        if (listFrameInfos != null) {
            listFrameInfos.clear();
        }
        if (frameInfosForReuse != null) {
            frameInfosForReuse.clear();
        }
        nFirstFrameIDInReuse = 0;
        nLastFrameIDInReuse = 0;
        nStartIDInList = 0;
        if (this.curFrameInfo != null)
            this.curFrameInfo.nFrameID = 0;
    }

    //处理数据帧的存储
    protected boolean OnSaveFrame(FrameInfo frame) {
        // Subclasses can override how a full frame is stored; this default always writes it and
        // returns true.
        saveFrame(frame);
        return true;
    }

    protected abstract void onClear();

    /**
     * Called by setReview(true) to capture the item list used during review.
     */
    public abstract ArrayList<DataStreamItemInfo> onGetReferenceItemInfos();

    /**
     * 关闭相关的所有文件
     */
    protected final synchronized void closeFiles() {
        try {
            // Assumes openFiles created all three file objects.
            frameFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        textManger.closeFile();
        frameCatalog.closeFile();
    }

    /**
     * 清理相关的所有文件
     */
    protected final synchronized void clearFile() {
        try {
            // Cuts the frame data to zero bytes, then empties the text and catalog files.
            frameFile.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        textManger.clearFile();
        frameCatalog.clearFile();
    }
}
