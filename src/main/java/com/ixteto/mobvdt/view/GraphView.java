/*
 * Abstract chart widget that puts a GraphViewContentView inside a RelativeLayout and draws a
 * shared grid, one coloured Y axis per series and optional red dashed normal-range lines. The data
 * plotting itself is left to subclasses through drawGraphSeries and drawSeriesLine. Each draw pass
 * scales Y from series 0's bounds, widened by the normal range when one is set, and scales X from
 * getMinX and getMaxX. Callers add GraphSeries first, then set colour, width, bounds and precision
 * by series index. Sizes are given in dp and converted to pixels; a second DrawSomethingView
 * repeats the grid in its own layout, which the constructors do not add to this view.
 */
package com.ixteto.mobvdt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixteto.baselibrary.data.bean.GraphData;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * GraphView is a Viewgroup to create a graph in android.
 */
public abstract class GraphView extends LinearLayout {
  /**
   * Width in dp, not pixels; getSCREENWIDTH converts it using the display density, so the default
   * 1000 becomes 2000 px on a density-2 screen.
   */
  public int screenWidth = 1000;

  private boolean review;

  private Context context;

  public boolean isReview() {
    return review;
  }

  public void setReiview(boolean b) {
    this.review = b;
  }

  /**
   * Grey paint for the dashed grid lines above the bottom one: 2 px on, 4 px off, set up in both
   * constructors.
   */
  protected final Paint dashPaint;
  /**
   * Red paint for the normal-range lines: 10 px on, 5 px off, drawn only when the matching
   * graphNormalMax or graphNormalMin is set.
   */
  protected final Paint redDashPaint;

  protected RelativeLayout graphLayout;
  protected DrawSomethingView drawSomethingView;


  public interface ButtonListener {

  }

  public enum LegendAlign {
    TOP, MIDDLE, BOTTOM
  }

  /**
   * graph series style: color and width
   */
  public static class GraphSeries {
    /**
     * Stored only; nothing in this class reads it back.
     */
    private int precision;

    public void setPrecision(int precision) {
      this.precision = precision;
    }

    public double getMax() {
      // When max equals min, the bounds are widened by 1 on each side so the range is never zero;
      // for max = min = 5, getMax returns 6 and getMin returns 4, giving a range of 2 instead of a
      // division by zero in the Y mapping.
      double top = max - min == 0 ? 1 : 0;
      return max + top;
    }

    public void setMax(double max) {
      this.max = max;
    }

    public double getMin() {
      double top = max - min == 0 ? 1 : 0;
      return min - top;
    }

    public void setMin(double min) {
      this.min = min;
    }

    /**
     * Both bounds default to 0 and are not derived from the data; they must be set through
     * setGraphMaxValue and setGraphMinValue or the series scales as 0 to 0, which getMax and
     * getMin widen to -1 to 1.
     */
    private double max;
    private double min;
    final List<GraphData> data;
    /**
     * graph series line color
     */
    private int color;
    final String label;

    /**
     * @param dataRef data
     * @param colorRef series line color, null will use default color
     */
    public GraphSeries(List<GraphData> dataRef, Integer colorRef, String labelRef) {
      label = labelRef;
      color = colorRef == null ? android.graphics.Color.BLUE : colorRef;
      // The list is kept by reference, so addGraphData appends to the very list the caller passed
      // in.
      data = dataRef;

    }

    public List<GraphData> getData() {
      return data;
    }

    public int getColor() {
      return color;
    }

    public void setColor(int color) {
      this.color = color;
    }

    /**
     * graph series data line width
     */
    private int width;

    public int getWidth() {
      return width;
    }

    public void setWidth(int width) {
      this.width = width;
    }
  }

  /**
   * the canvas for paint the graphs.
   */
  public class GraphViewContentView extends View {

    private Path path = new Path();

    public GraphViewContentView(Context context) {
      super(context);
      setLayoutParams(new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private float plotWidth;

    /**
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
      // leftDistance is recomputed on every draw as one column per series, so a value from
      // setDistanceOfLeft lasts only until the next draw; with two series and a 65 px column, the
      // plot starts at 130 px.
      leftDistance = seriesList.size() * columnWidth;
      // drawYAxis and drawSeries leave their own stroke, colour and alpha on the shared paints, so
      // they are reset here at the start of each pass.
      axisPaint.setStrokeWidth(0);
      textPaint.setStrokeWidth(0);
      textPaint.setAlpha(255);
      textPaint.setColor(Color.BLACK);
      float border = topPadding;

      float graphHeight = getHeight() - bottomPadding - topPadding;
      // For a 1000 px width with leftDistance 65 and rightPadding 20, the plot area is 1000 - 1 -
      // 65 - 20 = 914 px wide.
      float graphWidth = getSCREENWIDTH() - 1 - leftDistance - rightPadding;
      // All series share the Y scale of series 0, which getSeriesMax and getSeriesMin widen to
      // include the normal range when it is set.
      double maxY = getSeriesMax(0);
      double minY = getSeriesMin(0);
      double diffY = maxY - minY;
      double graphNormal = 0;
      double maxX = getMaxX();
      double minX = getMinX();
      double diffX = maxX - minX;
      plotWidth = graphWidth;
      for (int i = 0; i < seriesList.size(); i++) {
        drawSeries(canvas,  i, graphHeight);
      }

      double startX = Math.max(leftDistance + 0, columnWidth);
      // With no series, both bounds come back as 0, so the axes, series lines and range lines are
      // all skipped and only the grid pass above runs.
      if (maxY != minY) {
        axisPaint.setStrokeCap(Paint.Cap.ROUND);
        axisPaint.setStrokeWidth(3);
        double dashY;
        for (int i = 0; i < seriesList.size(); i++) {
          axisPaint.setColor(seriesList.get(i).color);
          drawYAxis(canvas, graphHeight, i, seriesList.get(i).color);
          if (i == 0) {
            // Only series 0 calls drawGraphSeries; its return value gates drawSeriesLine, so when
            // it returns 0 no series line is drawn.
            graphNormal = drawGraphSeries(canvas, plotWidth, graphHeight, minX, minY, diffX, getSeriesMax(i));
          }
          if (graphNormal != 0 && seriesList.size() > 0) {
            drawSeriesLine(canvas, i, plotWidth, graphHeight, minX, minY, diffX, diffY);
          }
        }
        path.reset();

        // dashed lines for the normal range
        if (graphNormalMax != Double.MAX_VALUE) {
          // Uses the same value-to-pixel mapping as the grid: with height 200, topPadding 10, a
          // range of 0 to 100 and a normal max of 80, dashY = 200 - 160 + 10 = 50, drawn at 50 -
          // labelOffset.
          dashY = (graphHeight - (graphNormalMax - minY) / diffY * graphHeight + border);
          path.moveTo((float) startX, (float) dashY - labelOffset);
          path.lineTo(getSCREENWIDTH() - rightPadding, (float) dashY
              - labelOffset);
          canvas.drawPath(path, redDashPaint);
        }

        if (graphNormalMin != Double.MIN_VALUE) {

          dashY = (graphHeight - (graphNormalMin - minY) / diffY * graphHeight + border);
          path.moveTo((float) startX, (float) dashY - labelOffset);
          path.lineTo(getSCREENWIDTH() - rightPadding, (float) dashY
              - labelOffset);
          canvas.drawPath(path, redDashPaint);
        }


      }


    }
  }

  public class DrawSomethingView extends View {

    /**
     * The layout params fill the parent; the view is drawn wherever drawSomethingLayout is placed
     * by the caller.
     */
    public DrawSomethingView(Context context) {
      super(context);
      setLayoutParams(new LinearLayout.LayoutParams(
          LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }

    @Override
    protected void onDraw(Canvas canvas) {

      Log.d("drawSomethingView", "drawsomething onDraw");

      // Only grid lines are drawn here, because drawSeries paints nothing for an index other than
      // 0.
      float graphHeight = getHeight() - bottomPadding
          - topPadding;
      for (int i = 0; i < seriesList.size(); i++) {
        drawSeries(canvas, i, graphHeight);
      }

    }

  }


  public GraphView(Context context) {
    super(context);
    // This constructor skips applyDipSizes and sets no text size, so paddings, column width and
    // label offset stay in raw pixels here.
    this.context = context;

    setLayoutParams(new LinearLayout.LayoutParams(getSCREENWIDTH(),
        LayoutParams.MATCH_PARENT));

    // These sentinels mean no normal range is set; getSeriesMax, getSeriesMin and onDraw compare
    // against exactly these values.
    graphNormalMax = Double.MAX_VALUE;
    graphNormalMin = Double.MIN_VALUE;

    axisPaint = new Paint();
    textPaint = new Paint();
    mTextPaint = new Paint();
    gridPaint = new Paint();
    seriesList = new ArrayList<>();
    dashPaint = new Paint();
    dashPaint.setColor(Color.DKGRAY);
    dashPaint.setStyle(Paint.Style.STROKE);
    dashPaint.setStrokeWidth(0);
    dashPaint.setAlpha(155);
    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{2, 4, 2,
        4}, 1);
    dashPaint.setAntiAlias(true);
    dashPaint.setPathEffect(dashPathEffect);

    redDashPaint = new Paint();
    redDashPaint.setColor(Color.RED);
    redDashPaint.setStyle(Paint.Style.STROKE);
    redDashPaint.setStrokeWidth(0);
    redDashPaint.setAlpha(255);
    dashPathEffect = new DashPathEffect(new float[]{10, 5, 10,
        5}, 1);
    redDashPaint.setAntiAlias(true);
    redDashPaint.setPathEffect(dashPathEffect);

    graphLayout = new RelativeLayout(getContext());
    graphLayout.setLayoutParams(new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

    drawSomethingLayout = new LinearLayout(getContext());
    drawSomethingLayout.setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


    drawSomethingView = new DrawSomethingView(context);
    drawSomethingLayout.addView(drawSomethingView);
    // Only graphLayout holding contentView is added to this view; drawSomethingLayout is left for
    // the caller to attach.
    contentView = new GraphViewContentView(context);
    setOrientation(VERTICAL);
    graphLayout.addView(contentView);
    addView(graphLayout);
  }

  public GraphView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    // Must run before any use of the size fields; it converts the dp defaults to pixels once, so
    // calling it again would scale them twice.
    applyDipSizes(context);

    setLayoutParams(new LinearLayout.LayoutParams(getSCREENWIDTH(),
        LayoutParams.MATCH_PARENT));

    graphNormalMax = Double.MAX_VALUE;
    graphNormalMin = Double.MIN_VALUE;

    axisPaint = new Paint();

    textPaint = new Paint();
    // Both text paints get a 10 sp size, converted to pixels by Util.spToPxFont.
    textPaint.setTextSize(Util.spToPxFont(context, 10));
    mTextPaint = new Paint();
    mTextPaint.setTextSize(Util.spToPxFont(context, 10));
    gridPaint = new Paint();
    seriesList = new ArrayList<>();
    dashPaint = new Paint();
    dashPaint.setColor(Color.DKGRAY);
    dashPaint.setStyle(Paint.Style.STROKE);
    dashPaint.setStrokeWidth(0);
    dashPaint.setAlpha(155);
    DashPathEffect dashPathEffect = new DashPathEffect(new float[]{2, 4, 2,
        4}, 1);
    dashPaint.setAntiAlias(true);
    dashPaint.setPathEffect(dashPathEffect);

    redDashPaint = new Paint();
    redDashPaint.setColor(Color.RED);
    redDashPaint.setStyle(Paint.Style.STROKE);
    redDashPaint.setStrokeWidth(0);
    redDashPaint.setAlpha(255);
    dashPathEffect = new DashPathEffect(new float[]{10, 5, 10,
        5}, 1);
    redDashPaint.setAntiAlias(true);
    redDashPaint.setPathEffect(dashPathEffect);

    graphLayout = new RelativeLayout(getContext());
    graphLayout.setLayoutParams(new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));

    drawSomethingLayout = new LinearLayout(getContext());
    drawSomethingLayout.setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


    drawSomethingView = new DrawSomethingView(context);
    drawSomethingLayout.addView(drawSomethingView,0);
    contentView = new GraphViewContentView(context);
    setOrientation(VERTICAL);
    graphLayout.addView(contentView);
    addView(graphLayout);
  }

  /**
   * leftDistance is reset to the converted column width, since its initializer captured the value
   * before conversion.
   */
  private void applyDipSizes(Context context) {
    columnWidth = DeviceUtils.dpToPx(context, columnWidth);
    leftDistance = columnWidth;
    bottomPadding = DeviceUtils.dpToPx(context, bottomPadding);
    topPadding = DeviceUtils.dpToPx(context, topPadding);
    rightPadding = DeviceUtils.dpToPx(context, rightPadding);
    labelOffset = DeviceUtils.dpToPx(context, labelOffset);
  }

  public RelativeLayout getGraphLayout() {
    return graphLayout;
  }

  /**
   * Converts screenWidth from dp to pixels on every call, so a new setSCREENWIDTH value takes
   * effect at the next layout or draw.
   */
  public int getSCREENWIDTH() {
    DisplayMetrics metrics = getResources().getDisplayMetrics();
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        screenWidth, metrics);
  }

  public void setSCREENWIDTH(int screenWidth) {
    this.screenWidth = screenWidth;
  }

  public void setGraphLayout(RelativeLayout graphLayout) {
    this.graphLayout = graphLayout;
  }

  public GraphViewContentView contentView;

  public GraphViewContentView getGvcView() {
    return contentView;
  }

  /**
   * Adds the given view to graphLayout alongside any view it already holds; the constructors'
   * contentView is not removed.
   */
  public void setGvcView(GraphViewContentView gvcView) {
    this.contentView = gvcView;
    this.graphLayout.addView(contentView);
  }

  /**
   * The height is taken in dp and converted; the width is reset to getSCREENWIDTH at the same
   * time.
   */
  public void setViewHeiht(int height) {
    this.viewHeight = DeviceUtils.dpToPx(context, height);
    this.setLayoutParams(new LinearLayout.LayoutParams(getSCREENWIDTH(),
        viewHeight));
  }

  /**
   * Boxed so the getter unboxes it; the comparisons with Double.MAX_VALUE elsewhere test it
   * numerically.
   */
  private Double graphNormalMax;

  public double getGraphNormalMax() {
    return graphNormalMax;
  }

  public void setGraphNormalMax(double graphNormalMax) {
    this.graphNormalMax = graphNormalMax;
  }

  private Double graphNormalMin;

  public double getGraphNormalMin() {
    return graphNormalMin;
  }

  public void setGraphNormalMin(double graphNormalMin) {
    this.graphNormalMin = graphNormalMin;
  }

  /**
   * button
   */
  public ImageButton button;
  /**
   * legend param
   */
  private boolean showLegend = false;
  private float legendWidth = 120; // 120 = default size

  private LegendAlign legendAlign = LegendAlign.MIDDLE;
  /**
   * view height
   */
  private int viewHeight = 200;
  /**
   * bottom space
   */
  protected int bottomPadding = 15;
  protected int topPadding = 10;

  /**
   * right space
   */
  protected int rightPadding = 20;

  /**
   * for paint y
   */
  protected int labelOffset = 5;
  private int[] defaultColors = {Color.BLUE, Color.RED, Color.CYAN};
  protected final Paint axisPaint;
  protected final Paint textPaint;
  /** Time axis ticks of LineGraphView. */
  protected final Paint mTextPaint;
  /** Vertical time grid lines of LineGraphView. */
  protected final Paint gridPaint;


  /**
   * Horizontal space for one Y axis and its labels; the axis of series i is drawn at columnWidth *
   * (i + 1).
   */
  protected  int columnWidth = 65; // left frame border

  /**
   * normal distance
   */
  protected  int leftDistance = columnWidth;
  private Integer xSize;
  // whole graph view's maxX
  private Double maxXValue;

  // whole graph view's minX
  private Double minXValue;

  /**
   * allSeries, for scaling
   *
   */
  protected final List<GraphSeries> seriesList;
  protected LinearLayout drawSomethingLayout;
  private String[] horLabels;
  private double[] horLabelPositions;

  /**
   * set button background picture
   *
   * @param res
   */
  public void setButtonBackground(int res) {
    button.setBackgroundResource(res);
  }

  /**
   * does nothing
   *
   * @param buttonListener
   */
  public void setButtonListener(ButtonListener buttonListener) {
  }

  public void setDistanceOfLeft(int distance) {
    this.leftDistance = distance;
  }


  public int getGraphSize() {
    return seriesList.size();
  }

  public void addSeries(GraphSeries data) {
    seriesList.add(data);
  }

  /**
   * defaultColors has three entries, so a size above 3 throws ArrayIndexOutOfBoundsException after
   * the first three series are added.
   */
  public void addDefaultSeries(int size) {
    for (int i = 0; i < size; i++) {
      List<GraphData> allData = new ArrayList<>();
      addSeries(new GraphSeries(allData, defaultColors[i], ""));
    }
  }

  /**
   * Every index-based setter reaches seriesList.get(index) directly, so an index outside the list
   * throws IndexOutOfBoundsException.
   */
  public void setGraphColor(int index, int color) {
    seriesList.get(index).setColor(color);
  }

  public void setGraphMaxValue(int index, double max) {
    seriesList.get(index).setMax(max);
  }

  public void setGraphMinValue(int index, double min) {
    seriesList.get(index).setMin(min);
  }

  public void setGraphWidth(int index, int width) {
    // The width is given in dp and stored in pixels.
    seriesList.get(index).setWidth(DeviceUtils.dpToPx(getContext(), width));
  }

  public void setGraphColor(int color) {
    setGraphColor(0, color);
  }

  public void setGraphWidth(int width) {
    setGraphWidth(0, width);
  }

  public void clearSeries() {
    seriesList.clear();
  }


  public void addGraphData(int index, List<GraphData> data) {
    // An index past the end is ignored silently rather than creating a series.
    if (this.seriesList != null && this.seriesList.size() > index) {
      this.seriesList.get(index).getData().addAll(data);
    }
  }

  /**
   * format a label value.
   *
   * @param value double
   * @return
   */

  private String formatLabel(final double value) {
    return Util.getTextFormat(3, value);
  }

  /**
   * draw y axis, and label
   *
   * @param canvas
   * @param height
   */
  protected void drawYAxis(Canvas canvas, double height, int seriesIndex, int color) {
    // Label text comes from this series' own range, while label positions come from series 0's
    // range, so each axis reads in its own units on a shared grid; with series 0 spanning 0 to 100
    // and this series 0 to 10, the line for 25 is labelled from the value 2.5.
    double minYZero = getSeriesMin(seriesIndex);
    double maxYZero = getSeriesMax(seriesIndex);

    double minY = getSeriesMin(0);
    double maxY = getSeriesMax(0);


	  /* border style */

    if (seriesList.size() == 1) {
      axisPaint.setColor(0xFF666666);
    } else {
      axisPaint.setColor(color);
    }
    axisPaint.setAlpha(255);
    axisPaint.setStrokeWidth(4);

    // The axis runs from the top of the canvas down to the plot bottom plus labelOffset.
    canvas.drawLine(columnWidth * (seriesIndex + 1), 0,
        columnWidth * (seriesIndex + 1), (float) height + labelOffset, axisPaint);

    axisPaint.setAlpha(255);
    axisPaint.setStrokeWidth(4);

    // This overwrites any positions given through setHorizontalLabels; only the custom label
    // strings survive into the loop below.
    horLabelPositions = computeLabelPositions(minY, maxY);


    double[] verLabelsPosition = computeLabelPositions(minYZero, maxYZero);

    axisPaint.setColor(Color.DKGRAY);
    axisPaint.setAlpha(55);
    axisPaint.setStrokeWidth(1);
    double value;
    double diff = maxY - minY;
    if (horLabelPositions != null) {
      for (int i = 0; i < horLabelPositions.length; i++) {
			/* line style */
        if (i == 0) {
          axisPaint.setColor(0xFF000000);
          axisPaint.setAlpha(255);
          axisPaint.setStrokeWidth(4);
        } else {
          axisPaint.setColor(Color.DKGRAY);
          axisPaint.setAlpha(55);
          axisPaint.setStrokeWidth(1);
        }
        value = horLabelPositions[i] - minY;
        if (value < 0) {
          new Throwable("horlabels position to be smaller than @minY");
        }

        double y = height - (value / diff)
            * height + topPadding;
        // The value is clamped to between 1 and height - 1; for the bottom label with height 200
        // and topPadding 10, the raw y of 210 becomes 199.
        y = Math.max(Math.min(y, height - 1), 1);

        axisPaint.setTextAlign(Paint.Align.RIGHT);

        axisPaint.setColor(color);
        axisPaint.setTextSize(Util.spToPxFont(context, 10));

        String label;
        // Custom labels are read at indexes 0 to 4; a missing entry uses the formatted value.
        label = horLabels == null || i >= horLabels.length ? formatLabel(verLabelsPosition[i]) : horLabels[i];

        if (i != 0) {


          axisPaint.setColor(Color.DKGRAY);
          // The tick runs from 6 dp to 2 dp left of the axis, at the grid line's height.
          canvas.drawLine((seriesIndex + 1) * columnWidth - DeviceUtils.dpToPx(context, 6),
              (float) y - labelOffset, (seriesIndex + 1) * columnWidth - DeviceUtils.dpToPx(context, 2),
              (float) y - labelOffset, axisPaint);

          canvas.drawText(label, (seriesIndex + 1) * columnWidth
              - 2 * axisPaint.getTextSize()
              + DeviceUtils.dpToPx(context, 10),
              (float) y, axisPaint);

        } else {
          axisPaint.setColor(Color.DKGRAY);

          // The bottom label (i == 0) gets no tick and is shifted 10 dp down so it sits under the
          // solid base line.
          canvas.drawText(label, (seriesIndex + 1) * columnWidth
                  - 2 * axisPaint.getTextSize()
                  + DeviceUtils.dpToPx(context, 10),
              (float) y + DeviceUtils.dpToPx(context, 10), axisPaint);
        }
      }
    }
  }

  public LegendAlign getLegendAlign() {
    return legendAlign;
  }

  public float getLegendWidth() {
    return legendWidth;
  }

  /**
   * get x size
   *
   * @return largest item count of all series
   */
  public int getXSize() {
    // Recounted on every call, so series added or filled later change the count.
    xSize = null;
    if (xSize == null) {
      int maxItemCount = 0;
      for (GraphSeries series : seriesList) {
        int itemCount = series.data.size();
        maxItemCount = maxItemCount >= itemCount ? maxItemCount : itemCount;

      }
      xSize = maxItemCount;
    }
    return xSize;
  }


  /**
   * caches the largest last X value of all series unless setMaxX gave one.
   *
   * @return the cached max X
   */
  public double getMaxX() {

    // The scan runs only while maxXValue is null, which holds just for the first call when setMaxX
    // was never used. On that call an empty series is skipped.
    if (maxXValue == null) {
      double largest = 0;
      for (GraphSeries series : seriesList) {
        if (series.data.isEmpty()) {
          continue;
        }
        // Only each series' last point is read, so the series is expected in ascending X order;
        // largest starts at 0, so if all X values are negative the result is 0.
        largest = largest >= series.data.get(series.data.size() - 1)
            .getValueX() ? largest : series.data.get(series.data.size() - 1)
            .getValueX();

      }
      maxXValue = largest;
    }
    return maxXValue;
  }

  public double getSeriesMax(int i) {
    try {
      // An empty list or an index past the end gives 0 instead of throwing.
      if (seriesList.size() == 0 || i >= seriesList.size()) {
        return 0.0;
      }
      double max = seriesList.get(i).getMax();
      try {
        // A set normal max above the series max takes over; for a series max of 80 and a normal
        // max of 120, this returns 120, so the red range line stays inside the plot.
        if (graphNormalMax != Double.MAX_VALUE && graphNormalMax > max) {
          return graphNormalMax;
        }
      } catch (Exception e) {

      } catch (Throwable e) {

      }
      return max;
    } catch (Exception e) {
      return 0;
    } catch (Throwable e) {
      return 0;
    }

  }

  public void setPresition(int i, int presition) {
    try {
      // A bad index is caught and printed, unlike the other index-based setters, which throw.
      seriesList.get(i).setPrecision(presition);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

  }

  /**
   * @return minX of all series.
   */
  public double getMinX() {

    // Defaults to 0 unless setMinX gave a value; the series data is never scanned for a minimum.
    if (minXValue == null) {
      minXValue = 0.0;
    }

    return minXValue;
  }

  /**
   * @return minY of the series at index i.
   */
  public double getSeriesMin(int i) {

    try {
      if (seriesList.size() == 0 || i >= seriesList.size()) {
        return 0;
      }
      double min = seriesList.get(i).getMin();
      try {
        // A set normal min below the series min takes over, mirroring getSeriesMax.
        if (graphNormalMin != Double.MIN_VALUE && graphNormalMin < min) {
          return graphNormalMin;
        }
      } catch (Exception e) {

      } catch (Throwable e) {

      }

      return min;
    } catch (Exception e) {
      return 0;
    } catch (Throwable e) {
      return 0;
    }
  }

  public void resetRange() {
    // Restoring the sentinels makes getSeriesMax and getSeriesMin fall back to the series bounds
    // and stops the red range lines from being drawn.
    graphNormalMin = Double.MIN_VALUE;
    graphNormalMax = Double.MAX_VALUE;
  }

  public LinearLayout getDrawSomethingLayout() {
    return drawSomethingLayout;
  }

  /**
   * Called once per draw for series 0 with the plot width, plot height and X range; a nonzero
   * return enables drawSeriesLine for every series.
   */
  public abstract double drawGraphSeries(Canvas canvas, float widht, float height, double minX, double minYZero, double diffX, double maxY);

  /**
   * Called per series with series 0's Y range as diffYZero, only after drawGraphSeries returned
   * nonzero.
   */
  public abstract void drawSeriesLine(Canvas canvas, int seriesIndex, float widht, float height, double minX, double minYZero, double diffX, double diffYZero);

	/* custom label setter */

  public void setMaxX(double max) {
    // Once set, this value is cached, so getMaxX no longer scans the series.
    maxXValue = max;
  }

  public void setMaxY(double max) {

  }

  public void setMinX(double min) {
    minXValue = min;
  }

  public void setMinY(double min) {

  }

  public void setHorizontalLabels(double[] labelsPosition,
                                  String[] horizontalLabels) {

    if (labelsPosition != null && horizontalLabels != null
        && labelsPosition.length != horizontalLabels.length) {
      new Throwable("horizontalLabels array's length not equal ");
    }

    // Both arrays are stored even when their lengths differ; the positions are replaced at the
    // next draw, while the strings stay in use as axis labels.
    this.horLabels = horizontalLabels;
    this.horLabelPositions = labelsPosition;

  }

  public void setLegendAlign(LegendAlign legendAlign) {
    this.legendAlign = legendAlign;
  }

  public void setLegendWidth(float legendWidth) {
    this.legendWidth = legendWidth;
  }

  public void setShowLegend(boolean showLegend) {
    this.showLegend = showLegend;
  }

  public void setVerticalLabels(double[] labelsPosition, String[] verticalLabels) {

    // Only the lengths are compared; neither array is stored.
    if (labelsPosition != null && verticalLabels != null
        && labelsPosition.length != verticalLabels.length) {
      new Throwable("horizontalLabels array's length not equal ");
    }
  }

  /**
   * draw horizontal grid lines.
   *
   * @param seriesIndex y index
   * @param canvas
   * @param height
   */
  private void drawSeries(Canvas canvas, int seriesIndex, float height) {
    double minYZero = getSeriesMin(0);
    double maxYZero = getSeriesMax(0);

    double diffYZero = maxYZero - minYZero;

    horLabelPositions = computeLabelPositions(minYZero, maxYZero);

    // Only index 0 draws, so the five grid lines appear once per pass however many series exist.
    if (seriesIndex == 0 && horLabelPositions != null) {
      for (int i = 0; i < horLabelPositions.length; i++) {
			/* line style */
        if (i == 0) {
          axisPaint.setColor(0xFF666666);
          axisPaint.setAlpha(255);
          axisPaint.setStrokeWidth(4);
        } else {
          axisPaint.setColor(Color.DKGRAY);
          axisPaint.setAlpha(55);
          axisPaint.setStrokeWidth(1);
        }
        double valueYZero = horLabelPositions[i] - minYZero;
        if (valueYZero < 0) {
          new Throwable("horlabels position to be smaller than @minY");
        }

		  /* text position value * (view height without bottom distance) / Y difference + top distance */
        double pointY = height - (valueYZero / diffYZero) * height + topPadding;

        // The grid starts at the plot's left edge, but never left of the first axis.
        double startX = Math.max(
            leftDistance + 0,
            columnWidth);

        // The bottom line (the minimum) is a solid 4 px grey line; the four above it are dashed
        // with dashPaint.
        if (i != 0) {
          Path path = new Path();
          path.moveTo((float) startX, (float) pointY - labelOffset);
          path.lineTo(getSCREENWIDTH() - rightPadding, (float) pointY - labelOffset);
          dashPaint.setColor(Color.DKGRAY);
          canvas.drawPath(path, dashPaint);
        } else {
          canvas.drawLine((float) startX, (float) pointY - labelOffset, getSCREENWIDTH() - rightPadding
              , (float) pointY - labelOffset, axisPaint);
        }

      }
    }
  }

  /**
   * compute five evenly spaced values from min to max
   *
   * @return values
   */
  private double[] computeLabelPositions(double min, double max) {

    double[] values = new double[5];
    int horLabelLens = values.length;
    for (int i = 0; i < horLabelLens; i++) {

      // Spaces five values evenly, ends included; for min 0 and max 100, this gives 0, 25, 50, 75,
      // 100. When min equals max, all five values are equal.
      values[i]
          = (max - min) / (horLabelLens - 1)
          * i + min;
    }

    return values;

  }
}
