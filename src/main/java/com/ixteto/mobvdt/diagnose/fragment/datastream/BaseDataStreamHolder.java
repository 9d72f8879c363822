/*
 * Base class for the rows of the data stream list. Each subclass binds a DataStreamItemInfo, and
 * updateValueView writes the item's formatted value and picks its text color by testing the value
 * against the item's reference string. updateValueView stores the display and reference strings in
 * fields, then passes digit items to colorByRange, or to colorByBracketRange when the reference
 * holds two ranges joined by a colon. Those two methods read the stored reference, so
 * updateValueView must run first for the same item. The color is either the caller's normal color
 * or red, and every numeric test allows a tolerance of about 1e-6.
 */
package com.ixteto.mobvdt.diagnose.fragment.datastream;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixteto.baselibrary.data.datastream.DataStreamItemInfo;
import com.ixteto.baselibrary.data.datastream.Util;
import com.ixteto.baselibrary.diagnose.jniinterface.DataStreamJniInterface;
import com.ixteto.baselibrary.utils.StringUtils;

/**
 * Subclasses store and draw the item in bind, return it from getItem, and redraw the stored item
 * in refresh.
 */
public abstract class BaseDataStreamHolder extends RecyclerView.ViewHolder {
    int index = 0;
    /**
     * Value text as shown, after the "--" substitution and precision formatting. updateValueView
     * writes it, and the non-digit check compares it with refValue.
     */
    private String displayValue;
    /**
     * Reference string of the item last passed to updateValueView. colorByRange and
     * colorByBracketRange parse this field rather than reading the item again.
     */
    private String refValue;

    public BaseDataStreamHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(DataStreamItemInfo itemInfo, int position);

    public abstract DataStreamItemInfo getItem();

    public abstract void refresh();

    /**
     * Sets the text and color of valueView for itemInfo. An empty value shows "--", a digit value
     * is formatted to the item precision, and enableRange appends the unit. The color starts as
     * textColor and turns red only when reference coloring is enabled and the value fails the
     * reference test.
     */
    public void updateValueView(TextView valueView, DataStreamItemInfo itemInfo, int textColor, boolean enableRange) {
        int precidion = itemInfo.getPrecision();
        valueView.setTextColor(textColor);

        displayValue = itemInfo.getValue();
        refValue = itemInfo.getRef();
        if (StringUtils.isEmpty(itemInfo.getValue())) {
            displayValue = "--";
        }

        // 数字型按精度格式化显示值（值为--时不格式化）
        if (itemInfo.isDigit() && !displayValue.equals("--"))
            displayValue = Util.getDigitFormat(precidion, itemInfo.getValue());

        valueView.setText(displayValue);
        if (enableRange)
            valueView.setText(displayValue+itemInfo.getUnit());

        // Without a reading there is nothing to test, so the textColor set above stands.
        if (null == itemInfo || StringUtils.isEmpty(itemInfo.getValue()) || itemInfo.getValue().equals("--")) {
            return;
        }

        // Digit items are tested numerically. "):" or "]:" marks a pair of ranges such as
        // "[0...2):(5...8]"; anything else is a single range, a bound or an exact value.
        if (itemInfo.isDigit() && DataStreamJniInterface.isRefColEnable()) {
            // 参考值含两个以":"分隔的区间时，按区间组合判断
            if (refValue != null && (refValue.contains("):") || refValue.contains("]:"))) {
                colorByBracketRange(valueView, itemInfo, textColor);
            } else {
                // 其他参考值
                colorByRange(valueView, itemInfo, textColor);
            }
        } else if (DataStreamJniInterface.isRefColEnable()) {
            // Non-digit items compare text. The value passes when it equals the reference, matches
            // one of the "/"-separated choices, or the reference is empty. With reference
            // "ON/OFF", "OFF" passes through the split, but "on" turns red because the containment
            // check before the split is case sensitive.
            if (refValue == null)
                refValue = "";
            if (displayValue == null)
                displayValue = "";

            // true表示以红色标出，否则以系统颜色或者用户设置颜色显示
            boolean conditionResult = true;

            // 如果当前值和参考值相同，则不标红；若参考值包含当前值，查找当前值是否在其选项中
            if (displayValue.equals(refValue)) {
                conditionResult = false;
            } else {
                // The split runs only when the value occurs inside the reference. A fragment such
                // as "OF" reaches the loop, matches no whole choice and stays red.
                if (refValue.contains(displayValue)) {
                    String[] choiceList = refValue.split("/");
                    if (choiceList != null) {
                        for (String choice : choiceList) {
                            if (choice.equalsIgnoreCase(displayValue)) {
                                conditionResult = false;
                                break;
                            }
                        }
                    }
                } else if (refValue.length() == 0 || displayValue.compareToIgnoreCase(refValue) == 0) {
                    conditionResult = false;
                }
            }
            if (conditionResult) {
                valueView.setTextColor(Color.RED);
            } else {
                valueView.setTextColor(textColor);
            }
        }
    }

    /**
     * Upper bound for dials and graphs: the En-suffixed user maximum when isItemEnSystemType is
     * true, otherwise the Me-suffixed one.
     */
    public double selectMax(DataStreamItemInfo itemInfo) {
        double max = itemInfo.isItemEnSystemType() ? itemInfo.getUserDefineEnMax() : itemInfo.getUserDefineMeMax();

        return max;
    }

    /**
     * Lower bound, chosen the same way as in selectMax.
     */
    public double selectMin(DataStreamItemInfo itemInfo) {
        double min = itemInfo.isItemEnSystemType() ? itemInfo.getUserDefineEnMin() : itemInfo.getUserDefineMeMin();

        return min;
    }

    /**
     * Returns the larger of the two digit precisions that the JNI layer reports for the En and Me
     * values.
     */
    public int maxPrecision(DataStreamItemInfo info) {
        return Math.max(DataStreamJniInterface.getDigitPrecision(info.getEnValue()), DataStreamJniInterface.getDigitPrecision(info.getMeValue()));
    }


    /**
     * Colors a single-range digit value. Except in the exact-value case, the limits come from
     * itemInfo.getMin and getMax, and the reference string only chooses the test and whether each
     * end is open. A reference that matches none of the expected forms leaves the color as it was.
     * For "[3...5)" with min 3 and max 5, value 3 keeps textColor, while value 5 turns red because
     * the open end needs a gap larger than the tolerance.
     */
    public void colorByRange(TextView valueView, DataStreamItemInfo itemInfo, int textColor) {

        // 期望值，取值范围
        double value = Util.parseStringToNum(itemInfo.getValue());
        double max = itemInfo.getMax();
        double min = itemInfo.getMin();

        if (!StringUtils.isEmpty(refValue)) {

            if (refValue.contains("...")) {
                if (refValue.contains("...")) {
                    if (refValue.contains("[")) {
                        if (refValue.contains("]")) {
                            //表示[3 5]
                            if (max - value >= -0.000001f && value - min >= -0.000001f) {
                                valueView.setTextColor(textColor);
                            } else {
                                valueView.setTextColor(Color.RED);
                            }
                        } else if (refValue.contains(")")) {
                            //表示[3 5)
                            if (max - value > 0.000001f && value - min >= -0.000001f) {
                                valueView.setTextColor(textColor);
                            } else {
                                valueView.setTextColor(Color.RED);
                            }
                        }
                    } else if (refValue.contains("(")) {
                        if (refValue.contains("]")) {
                            //表示(3 5]
                            if (max - value >= -0.000001f && value - min > 0.000001f) {
                                valueView.setTextColor(textColor);
                            } else {
                                valueView.setTextColor(Color.RED);
                            }
                        } else if (refValue.contains(")")) {
                            //表示(3 5)
                            if (max - value > 0.000001f && value - min > 0.000001f) {
                                valueView.setTextColor(textColor);
                            } else {
                                valueView.setTextColor(Color.RED);
                            }
                        }
                    } else {
                        //3...5，无开闭区间分隔符号
                        if (!refValue.contains("(") && !refValue.contains("[")) {
                            if (max - value >= -0.000001f && value - min >= -0.000001f) {
                                valueView.setTextColor(textColor);
                            } else {
                                valueView.setTextColor(Color.RED);
                            }
                        }
                    }
                }
            }
            //参考值含":"
            else if (refValue.contains(":")) {
                // ":>=" is tested before ":>" because every ":>=" reference also contains ":>". In
                // the colon form the limits describe the failing band. With "<=" as well, a value
                // strictly inside min..max turns red; without it, values from min up to just below
                // max turn red. A colon reference with neither operator leaves the color
                // unchanged.
                if (refValue.contains(":>=")) {
                    if (refValue.contains("<=")) {
                        //xx:>=y 且含<=
                        if (max - value > 0.000001f && value - min > 0.000001f) {
                            valueView.setTextColor(Color.RED);
                        } else {
                            valueView.setTextColor(textColor);
                        }
                    } else {
                        //xx:>=y
                        if (max - value > 0.000001f && value - min >= -0.000001f) {
                            valueView.setTextColor(Color.RED);
                        } else {
                            valueView.setTextColor(textColor);
                        }
                    }
                } else if (refValue.contains(":>")) {
                    // Strict ":>" form: with "<=" the red band is (min, max]; without it the band
                    // is [min, max].
                    if (refValue.contains("<=")) {
                        //xx:>y 且含<=
                        if (max - value >= -0.000001f && value - min > 0.000001f) {
                            valueView.setTextColor(Color.RED);
                        } else {
                            valueView.setTextColor(textColor);
                        }
                    } else {
                        //xx:>y
                        if (max - value >= -0.000001f && value - min >= -0.000001f) {
                            valueView.setTextColor(Color.RED);
                        } else {
                            valueView.setTextColor(textColor);
                        }
                    }
                }
            } else {
                // Without "..." or ":", ">" and ">=" test only the lower limit, and "<" and "<="
                // test only the upper one. ">" is checked first, so a reference holding both signs
                // gets only the lower test. For ">=10" with min 10, a value of 9.9999995 still
                // passes within the tolerance.
                if (refValue.contains(">")) {
                    if (refValue.contains(">=")) {
                        if (value - min >= -0.000001f) {
                            valueView.setTextColor(textColor);
                        } else {
                            valueView.setTextColor(Color.RED);
                        }
                    } else {
                        if (value - min > 0.000001f) {
                            valueView.setTextColor(textColor);
                        } else {
                            valueView.setTextColor(Color.RED);
                        }
                    }
                } else if (refValue.contains("<")) {
                    if (refValue.contains("<=")) {
                        if (max - value >= -0.000001f) {
                            valueView.setTextColor(textColor);
                        } else {
                            valueView.setTextColor(Color.RED);
                        }
                    } else {
                        if (max - value > 0.000001f) {
                            valueView.setTextColor(textColor);
                        } else {
                            valueView.setTextColor(Color.RED);
                        }
                    }
                } else {
                    // With no operator the reference is an exact value, and the reading passes
                    // only within the tolerance of the parsed reference, for example 12.5 against
                    // "12.5".
                    if (Math.abs(value - Util.parseStringToNum(refValue)) < 0.000001f) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                }
            }
        }
        else if (StringUtils.isEmpty(refValue)) {
            // With no reference string the value must lie in min..max, both ends inclusive.
            if (max - value >= -0.000001f && value - min >= -0.000001f) {
                valueView.setTextColor(textColor);
            } else {
                valueView.setTextColor(Color.RED);
            }
        }
    }


    /**
     * Reads from just after the "..." up to the first closing bracket, so "(3...5]" yields 5. A
     * closing bracket must follow the "..."; otherwise indexOf returns -1 and substring throws. A
     * non-numeric slice makes Double.valueOf throw NumberFormatException.
     */
    private double parseUpperBound(String range) {
        range = range.replace(")", "*");
        range = range.replace("]", "*");
        return Double.valueOf(range.substring(range.indexOf("...") + 3, range.indexOf("*")));
    }

    /**
     * Reads from the first opening bracket up to the "...", so "[3...5]" yields 3 and "[2.5...5]"
     * yields 2.5.
     */
    private double parseLowerBound(String range) {
        // With no opening bracket indexOf returns -1, so the slice starts at index 0 and "3...5"
        // still yields 3.
        range = range.replace("(", "*");
        range = range.replace("[", "*");
        return Double.valueOf(range.substring(range.indexOf("*") + 1, range.indexOf("...")));
    }


    /**
     * Tests a value against two ranges written as range1:range2, split at the first colon. Unlike
     * colorByRange, the bounds come from the reference text, and the value passes if it lies in
     * either range. The separator sets range1's closing bracket and range2's opening bracket; the
     * first and last characters set the other two. All four bounds are parsed before any branch
     * runs, so a malformed range throws, and a reference that fits no branch leaves the color
     * unchanged.
     */
    private void colorByBracketRange(TextView valueView, DataStreamItemInfo itemInfo, int textColor) {
        // 期望值
        double value = Util.parseStringToNum(itemInfo.getValue());
        String range1 = refValue.substring(0, refValue.indexOf(":"));
        String ragne2 = refValue.substring(refValue.indexOf(":") + 1);

        double range1Lower = parseLowerBound(range1);
        double range1Upper = parseUpperBound(range1);
        double range2Lower = parseLowerBound(ragne2);
        double range2Upper = parseUpperBound(ragne2);

        // Example: "[0...2):(5...8]" takes this branch, then the "[" and "]" branch. Value 2 is
        // red because range1's upper end is open and 2 is below 5. Value 8 passes at range2's
        // closed upper end.
        if (refValue.contains("):(")) {
            if (refValue.startsWith("(")) {
                if (refValue.endsWith(")")) {
                    if ((range1Upper - value > 0.000001f && value - range1Lower > 0.000001f)
                            || (range2Upper - value > 0.000001f && value - range2Lower > 0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                } else if (refValue.endsWith("]")) {
                    if ((range1Upper - value > 0.000001f && value - range1Lower > 0.000001f)
                            || (range2Upper - value >= -0.000001f && value - range2Lower > 0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                }
            } else if (refValue.startsWith("[")) {
                if (refValue.endsWith(")")) {
                    if ((range1Upper - value > 0.000001f && value - range1Lower >= -0.000001f)
                            || (range2Upper - value > 0.000001f && value - range2Lower > 0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                } else if (refValue.endsWith("]")) {
                    //正常
                    if ((range1Upper - value > 0.000001f && value - range1Lower >= -0.000001f)
                            || (range2Upper - value >= -0.000001f && value - range2Lower > 0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }

                }
            }
        } else if (refValue.contains("]:(")) {
            // Here range1 is closed at its upper end, so every test below checks range1Upper with
            // >= -tolerance.
            if (refValue.startsWith("(")) {
                if (refValue.endsWith(")")) {
                    if ((range1Upper - value >= -0.000001f && value - range1Lower > 0.000001f)
                            || (range2Upper - value > 0.000001f && value - range2Lower > 0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                } else if (refValue.endsWith("]")) {
                    if ((range1Upper - value >= -0.000001f && value - range1Lower > 0.000001f)
                            || (range2Upper - value >= -0.000001f && value - range2Lower > 0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                }
            } else if (refValue.startsWith("[")) {
                if (refValue.endsWith(")")) {
                    if ((range1Upper - value >= -0.000001f && value - range1Lower >= -0.000001f)
                            || (range2Upper - value > 0.000001f && value - range2Lower > 0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                } else if (refValue.endsWith("]")) {
                    if ((range1Upper - value >= -0.000001f && value - range1Lower >= -0.000001f)
                            || (range2Upper - value >= -0.000001f && value - range2Lower > 0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                }

            }
        } else if (refValue.contains("):[")) {
            // Here range2 is closed at its lower end, so range2Lower is checked with >=
            // -tolerance.
            if (refValue.startsWith("(")) {
                if (refValue.endsWith(")")) {
                    if ((range1Upper - value > 0.000001f && value - range1Lower > 0.000001f)
                            || (range2Upper - value > 0.000001f && value - range2Lower >= -0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                } else if (refValue.endsWith("]")) {
                    if ((range1Upper - value > 0.000001f && value - range1Lower > 0.000001f)
                            || (range2Upper - value >= -0.000001f && value - range2Lower >= -0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                }
            } else if (refValue.startsWith("[")) {
                if (refValue.endsWith(")")) {
                    if ((range1Upper - value > 0.000001f && value - range1Lower >= -0.000001f)
                            || (range2Upper - value > 0.000001f && value - range2Lower >= -0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                } else if (refValue.endsWith("]")) {
                    if ((range1Upper - value > 0.000001f && value - range1Lower >= -0.000001f)
                            || (range2Upper - value >= -0.000001f && value - range2Lower >= -0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                }
            }
        } else if (refValue.contains("]:[")) {
            // Both inner ends are closed: range1 includes its upper bound and range2 includes its
            // lower bound.
            if (refValue.startsWith("(")) {
                if (refValue.endsWith(")")) {
                    if ((range1Upper - value >= -0.000001f && value - range1Lower > 0.000001f)
                            || (range2Upper - value > 0.000001f && value - range2Lower >= -0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                } else if (refValue.endsWith("]")) {
                    if ((range1Upper - value >= -0.000001f && value - range1Lower > 0.000001f)
                            || (range2Upper - value >= -0.000001f && value - range2Lower >= -0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                }
            } else if (refValue.startsWith("[")) {
                if (refValue.endsWith(")")) {
                    if ((range1Upper - value >= -0.000001f && value - range1Lower >= -0.000001f)
                            || (range2Upper - value > 0.000001f && value - range2Lower >= -0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                } else if (refValue.endsWith("]")) {
                    if ((range1Upper - value >= -0.000001f && value - range1Lower >= -0.000001f)
                            || (range2Upper - value >= -0.000001f && value - range2Lower >= -0.000001f)) {
                        valueView.setTextColor(textColor);
                    } else {
                        valueView.setTextColor(Color.RED);
                    }
                }
            }
        }
    }
}
