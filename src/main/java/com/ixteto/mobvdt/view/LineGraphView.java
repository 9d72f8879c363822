/*
 * Draws a horizontally scrollable line chart on top of GraphView: a time axis with mm:ss tick
 * labels and grid lines, one path per series, and an optional gradient fill under the line.
 * drawGraphSeries measures elapsed seconds from firstTime to lastTime in review mode, or to the
 * current clock otherwise, and steps back from it by standartDis to place ticks. drawSeriesLine
 * drops points that getValidData filters out, scales the rest into the plot area and reuses the
 * shared path field. One-finger drags shift leftDistance through clampScroll and show the marker
 * layout, which hideRunnable may hide two seconds after the finger lifts.
 */
package com.ixteto.mobvdt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixteto.baselibrary.data.bean.GraphData;
import com.ixteto.baselibrary.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LineGraphView extends GraphView {
	private Context context2;
	private boolean drawBackground;
	private int gradientColor;
	/**
	 * Built in both constructors with a 4 px stroke.
	 */
	private final Paint strokePaint;
	private BrickMoveListener brickMoveListener;
	private OftlCallback oftl;
	private enum TouchState{NONE,DOWN,MOVE,UP};
	private TouchState touchState = TouchState.NONE;
	private Paint linePaint = new Paint();
	private Paint fillPaint = new Paint();
	private Paint capPaint = new Paint();
	private Path path = new Path();	
	private LinearGradient gradient;
	private double graphTotalTime = -1;
	/**
	 * Tick spacing in x units; drawGraphSeries subtracts it every iteration, so it must be
	 * positive or the tick loop never ends.
	 */
	private double standartDis = 1;
	/**
	 * Signed pixel change of the last accepted drag step, read by clampScroll.
	 */
	private int  moveDelta;
	private int lastTouchX = -100;
	private boolean circleFlow = false;
	/**
	 * Millisecond timestamps; in review mode (lastTime - firstTime) / 1000 gives the axis length
	 * in seconds.
	 */
	private long lastTime;
	private long firstTime;
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	public long getFirstTime() {
		return firstTime;
	}
	public void setFirstTime(long firstTime) {
		this.firstTime = firstTime;
	}
	public double getStandartDis() {
		return standartDis;
	}
	public void setStandartDis(double standartDis) {
		this.standartDis = standartDis;
	}
	public double getGraphTotalTime() {
		return graphTotalTime;
	}
	public void setGraphTotalTime(double graphTotalTime) {
		this.graphTotalTime = graphTotalTime;
	}
	public OftlCallback getOftl() {
		return oftl;
	}
	public void setOftl(OftlCallback oftl) {
		this.oftl = oftl;
	}
	private boolean keepVisible = true;
	private Paint  graphPaint = new Paint();
	private List<Double> points = new ArrayList<>();
	/**
	 * drawSeriesLine overwrites this width with each series' own width before drawing.
	 */
	public void setGraphPaint(float a){
		graphPaint.setStrokeWidth(a);
	}
	public LineGraphView(Context ctx) {
		super(ctx);
		this.context2 = ctx;
		this.strokePaint = new Paint();
		this.strokePaint.setStrokeWidth(4);
		// Clickable and focusable so the view keeps receiving the touch stream handled in
		// onTouchEvent.
		setClickable(true);
		setFocusable(true);  
        linePaint.setAntiAlias( true );
		linePaint.setColor( Color.BLUE );  
		linePaint.setStyle( Style.STROKE );   
		fillPaint.setAntiAlias( true );  
		fillPaint.setDither( true );  
		fillPaint.setColor( Color.BLUE );  
		fillPaint.setAlpha( 128 );
		fillPaint.setStyle( Style.FILL );
		capPaint.setAntiAlias( true );
		capPaint.setDither( true );
		capPaint.setStyle( Style.FILL );
		capPaint.setStrokeCap( Cap.ROUND );
		capPaint.setStrokeJoin( Join.ROUND );
		graphPaint.setStyle(Style.STROKE);
		graphPaint.setStrokeWidth(2);
		graphPaint.setAntiAlias( true );
		
	}

	public LineGraphView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context2 = ctx;
		this.strokePaint = new Paint();
		this.strokePaint.setStrokeWidth(4);
		setClickable(true);
		setFocusable(true);  
        linePaint.setAntiAlias( true );
		linePaint.setColor( Color.BLUE );  
		linePaint.setStyle( Style.STROKE );   
		fillPaint.setAntiAlias( true );  
		fillPaint.setDither( true );  
		fillPaint.setColor( Color.BLUE );  
		fillPaint.setAlpha( 128 );
		fillPaint.setStyle( Style.FILL );
		capPaint.setAntiAlias( true );
		capPaint.setDither( true );
		capPaint.setStyle( Style.FILL );
		capPaint.setStrokeCap( Cap.ROUND );
		capPaint.setStrokeJoin( Join.ROUND );
		graphPaint.setStyle(Style.STROKE);
		graphPaint.setStrokeWidth(2);
		graphPaint.setAntiAlias( true );
	}
	
	
	/**
	 * Draws the time markers and vertical grid lines along the x axis.
	 */
	@Override
	public double drawGraphSeries(Canvas canvas, float width, float height,
			double minX, double maxX, double xRange, double yRange) {
		
		// Only the first series decides whether ticks are drawn, so seriesList must hold at least
		// one series.
		List<GraphData> vds  = this.seriesList.get(0).getData();
		int len = 0;
		if(vds!=null){
			len = vds.size();
		}
		double dis3 = 0;
		points.clear();
		if(len>0){
            // Review mode uses a fixed end time; live mode uses the clock, so the axis grows on
            // every redraw. Example: firstTime 90 s before now gives dis3 = 90.0.
            if(isReview()){
				long timeW = (lastTime-firstTime);
				dis3 = timeW/1000.0;
			}else{
				if(len>0){
					long cct = System.currentTimeMillis();
					long timeW = (cct-firstTime);
					dis3 = timeW/1000.0;
				}
			}

			mTextPaint.setColor(Color.WHITE);
			mTextPaint.setStrokeWidth(3);
			int number = 0;
			long time = 0;
			// Walks from the latest time back toward zero. With dis3 = 90.0 and standartDis = 1
			// this runs 90 times, with number going 0..89.
			while(dis3>0){
				double dis2 = dis3 - minX;
				// Maps a time to pixels, shifted right by one label column per series. Example:
				// minX 0, xRange 60, width 600, dis3 30 gives 300 plus that offset.
				double xx = (dis2/xRange) * width+(columnWidth*this.seriesList.size());
				time = number;
				// Ticks left of leftDistance or past the right edge of the plot are skipped, but
				// number still advances.
				if(xx> leftDistance && xx<=((columnWidth*this.seriesList.size()))+width){
					canvas.drawLine((float) xx, height + DeviceUtils.dpToPx(context2, 2),
						(float) xx, height + DeviceUtils.dpToPx(context2, 8), mTextPaint);
					textPaint.setColor(0xFF797979);
					// The label is the step count shown as zero-padded minutes:seconds, e.g.
					// number 75 gives "01:15".
					canvas.drawText((time/60<10 ? "0"+time/60 : ""+time/60) + ":" + (time%60<10 ? "0"+time%60 : ""+time%60), (float) xx - textPaint.getTextSize(), mTextPaint.getTextSize() + height + DeviceUtils.dpToPx(context2, 8), textPaint);

					Path path = new Path();
					path.moveTo((float) xx, topPadding);
					path.lineTo((float) xx, height);
					this.gridPaint.setColor(0xFF444444);

					canvas.drawPath(path, this.gridPaint);
				}
				dis3-=standartDis;
				number++;
			}
		}
		// Returns 0 when there is no data; otherwise the first remaining value not above zero.
		return dis3;
	}

	@Override
	public void drawSeriesLine(Canvas canvas, int seriesIndex, float width, float height,double minX, double maxX, double xRange, double yRange){
		List<GraphData> v_ds  = getValidData(seriesIndex);
		final double minY = getSeriesMin(seriesIndex);
		final double maxY = getSeriesMax(seriesIndex);
		final double yDiff = maxY - minY;
		for (int i = 0; i < v_ds.size(); i++) {
			// Normalises y into 0..height; a flat series (yDiff 0) is drawn at the bottom.
			double ay = yDiff == 0 ? 0 : ((v_ds.get(i).getValueY() - minY) / yDiff) * height;
			// Clamps x into the plot between the label columns and the right edge.
			double ax = Math.min(Math.max(((((v_ds.get(i).getValueX() - minX) / xRange) * width)+(columnWidth*this.seriesList.size())), columnWidth*this.seriesList.size()), columnWidth*this.seriesList.size() + width);
			if(ax>=(columnWidth*this.seriesList.size()) && ax<=(columnWidth*this.seriesList.size()) +width){
				if (i > 0){
					// Flips y because canvas y grows downward, then shifts it by the top padding
					// and label offset.
					float py = (float) -ay + height + topPadding - labelOffset;
			        path.lineTo((float) ax, py);
				}else{
					// The first valid point rewinds the shared path so the previous series'
					// segments are not redrawn.
					path.rewind();
					float py = (float) -ay + height + topPadding - labelOffset;
			        path.moveTo((float) ax, py);
				}
			}
		}
		graphPaint.setColor(this.seriesList.get(seriesIndex).getColor());
		graphPaint.setStrokeWidth(this.seriesList.get(seriesIndex).getWidth());
		canvas.drawPath(path, graphPaint);
		if(drawBackground){
			// Closes the line down to the bottom corners so the fill covers the area under it.
			path.lineTo( width, height );
			path.lineTo( 0, height );
			path.close();
			// Cached across draws and cleared by setDrawBackground; it fades from gradientColor to
			// white over the full view height.
			if(gradient == null) {
				gradient = new LinearGradient( 0, 0, 0, getHeight(), new int[]{gradientColor, Color.WHITE}, null, Shader.TileMode.CLAMP );
			}
			fillPaint.setShader( gradient );
			canvas.drawPath( path, fillPaint );
		}
	}
	
	public List<GraphData> getValidData(int seriesIndex){
		List<GraphData> v_ds = seriesList.get(seriesIndex).getData();
		List<GraphData> list = new ArrayList<GraphData>();
		for(int i = 0;i< v_ds.size();i++){
			// Points whose y equals Double.MIN_NORMAL are treated as gaps; a new list is returned
			// and the series data is untouched.
			if(v_ds.get(i).getValueY()!=Double.MIN_NORMAL){
				list.add(v_ds.get(i));
			}
		}
		return list;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One pointer pans and shows markers; two pointers only record their horizontal span.
		int pointCount = event.getPointerCount();
		if(pointCount == 1){
			int eventX = (int) event.getX();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchState = TouchState.DOWN;
				lastTouchX = eventX;
			//This removes any postedHideRunnable calls.
				removeCallbacks(hideRunnable);
				if(this.drawSomethingLayout.getVisibility() == View.INVISIBLE){
					this.drawSomethingLayout.setVisibility(View.VISIBLE);
				}
				this.drawSomethingLayout.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				touchState = TouchState.UP;
				lastTouchX = eventX;
				drawSomethingLayout.invalidate();
				//This posts the hideRunnable as an action that will be run in 2000 milliseconds.
				//So, the view will be hidden unless an ACTION_DOWN happens in the same interval by cancelling the postedHideRunnable.
				postDelayed(hideRunnable,2000);
				break;
			case MotionEvent.ACTION_MOVE:
				touchState = TouchState.MOVE;
				// Movements of 1.5 px or less are ignored as jitter, and lastTouchX stays put so
				// small moves can add up.
				if(Math.abs(event.getX() - lastTouchX)>1.5f){
					if(Math.abs(eventX - lastTouchX) == 0){
					}else {
						moveDelta = eventX - lastTouchX;
						lastTouchX = eventX;
						clampScroll();
						this.contentView.invalidate();
					}
				}
				// Falls through into default, which only breaks.
				this.contentView.postInvalidate();
			default:
				break;
			}
			
		}else if (pointCount == 2){
			// Masking removes the pointer index so secondary pointer down and up are recognised.
			switch(event.getAction() & MotionEvent.ACTION_MASK){  
            case MotionEvent.ACTION_POINTER_DOWN:  
            	pinchSpan = Math.abs(event.getX(1) - event.getX(0)); 
                break;

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				if (oftl != null) {
				}
				drawSomethingView.invalidate();
				contentView.invalidate();
				drawSomethingLayout.invalidate();
	            break;
	        default:
	            break;
		}
		}
		// Every event is consumed, so the view keeps receiving the rest of each gesture.
		return true;
	}
	float pinchSpan = 0;
	private void clampScroll(){
		// At the resting position only leftward drags (negative delta) are applied. Example:
		// columnWidth 80, leftDistance 80, moveDelta -20 gives 60.
		if(leftDistance == columnWidth){
			if(moveDelta<0){
				leftDistance += moveDelta;
			}
		}else if(leftDistance < columnWidth){
			// Below 1050 px of combined offset and screen width, only rightward drags are applied.
			if(leftDistance + getSCREENWIDTH() < 1050){
				if(moveDelta > 0){
					leftDistance += moveDelta;
				}
			} else {
				leftDistance += moveDelta;
			}
		}else if (leftDistance > columnWidth){
			leftDistance = columnWidth;
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returns false for every event, so events are never taken away from child views.
		return false;
	}

	/**
	 * Hides the marker layout after a touch ends, unless it is kept visible.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			// keepVisible starts true and this class never changes it.
			if(!keepVisible){
				drawSomethingLayout.setVisibility(View.INVISIBLE);
			}
		}
	};

	public void setDrawBackground(boolean drawBackground, int gradientColor) {
		this.drawBackground = drawBackground;
		this.gradientColor = gradientColor;
		// Dropping the cached gradient makes the next draw rebuild it with the new colour.
		this.gradient = null;
	}
	public void setBrickResource(int brickResource) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled=false;
	}

	public void setBrickBitmap(Bitmap brickBitmap) {
	}

	public void setCircleFlow(boolean circleFlow){
		this.circleFlow = circleFlow;
	}
	
	public interface BrickMoveListener {
	}

	public void setOnBrickMoveListener(BrickMoveListener listener) {
		this.brickMoveListener = listener;
	}

	public interface OftlCallback {
	}
	
}
