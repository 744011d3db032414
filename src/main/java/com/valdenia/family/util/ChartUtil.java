/*
 * Turns lists of date strings into chart x-axis labels and computes range values for the y-axis.
 * Each label method reads fixed character positions, month at 5-7 and day at 8-10 as in
 * yyyy-MM-dd, and drops leading zeros. For a non-empty list it returns an array of the same
 * length, where hidden points hold an empty string. Longer lists keep the end points in month-day
 * form and thin the middle down to a few markers.
 */
package com.valdenia.family.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartUtil {
    /**
     * 图片横坐标按时间（^月日）
     * 某些点不显示
     */
    public static String[] preLabelsForTimes(List<String> X_labels) {
        // Positions of the two middle markers used when there are more than four labels: size/3-1
        // and 2*(size/3)-1. Nine labels give 2 and 5. Five labels give 0 and 1, but 0 is already
        // the first label, so only 1 shows as a marker. With four or fewer labels the array stays
        // {0, 0} and is not read.
        int[] ximingarr = new int[2];
        String[] X_minglabels = null;
        if (X_labels.size() > 4) {
            ximingarr[0] = (X_labels.size() / 3) * 1 - 1;
            ximingarr[1] = (X_labels.size() / 3) * 2 - 1;
        }

        // An empty list yields null rather than an empty array, so callers must check for null.
        if (X_labels.size() == 0) {
            return X_minglabels;
        } else {
            X_minglabels = new String[X_labels.size()];
        }
        // 当个图表数据个数小于4个则全部显示
        if (X_labels.size() <= 4) {
            for (int i = 0; i < X_labels.size(); i++) {
                // The first month digit decides the month form: 0 keeps only the second digit,
                // anything else keeps both, and a day digit of 0 trims the day the same way. Month
                // chars "03" and day chars "05" give "3月5日", while "11" and "20" give "11月20日".
                // Strings shorter than ten characters throw StringIndexOutOfBoundsException and
                // non-digits throw NumberFormatException.
                if (Integer.parseInt(X_labels.get(i).substring(5, 6)) > 0) {
                    if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                        X_minglabels[i] = X_labels.get(i).substring(5, 7) + "月"
                                + X_labels.get(i).substring(9, 10) + "日";
                    } else {
                        X_minglabels[i] = X_labels.get(i).substring(5, 7) + "月"
                                + X_labels.get(i).substring(8, 10) + "日";
                    }
                } else {
                    if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                        X_minglabels[i] = X_labels.get(i).substring(6, 7) + "月"
                                + X_labels.get(i).substring(9, 10) + "日";
                    } else {
                        X_minglabels[i] = X_labels.get(i).substring(6, 7) + "月"
                                + X_labels.get(i).substring(8, 10) + "日";
                    }
                }
            }
        } else {
            // 当个图表数据个数大于4个则第一个和最后一个全部显示
            for (int i = 0; i < X_labels.size(); i++) {

                // 第一点和最后一点在图中显示为月日
                if (i == 0 || i == X_labels.size() -1) {
                    // The first and last points always carry the full month-day text, built the
                    // same way as in the short-list branch.
                    if (Integer.parseInt(X_labels.get(i).substring(5, 6)) > 0) {
                        if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                            X_minglabels[i] = X_labels.get(i).substring(5, 7)
                                    + "月" + X_labels.get(i).substring(9, 10) + "日";
                        } else {
                            X_minglabels[i] = X_labels.get(i).substring(5, 7)
                                    + "月" + X_labels.get(i).substring(8, 10) + "日";
                        }
                    } else {
                        if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                            X_minglabels[i] = X_labels.get(i).substring(6, 7)
                                    + "月" + X_labels.get(i).substring(9, 10) + "日";
                        } else {
                            X_minglabels[i] = X_labels.get(i).substring(6, 7)
                                    + "月" + X_labels.get(i).substring(8, 10) + "日";
                        }
                    }

                } else if (i != ximingarr[0] && i != ximingarr[1]) {
                    // A point that is neither an end nor a marker gets an empty string, so indexes
                    // stay aligned with the data points.
                    X_minglabels[i] = "";
                } else {

                    // The first marker is checked against the first label's month and the second
                    // marker against the first marker's month, comparing the two month characters
                    // as integers. A marker in a new month gets the full month-day text; otherwise
                    // it gets only the day.
                    boolean isSameMonth = false;
                    // 中间只显示两个分隔点：与前一个参照点同月时只显示日，否则显示月日
                    if (i == ximingarr[0]) {
                        if (Integer.parseInt(X_labels.get(i).substring(5, 7)) == Integer
                                .parseInt(X_labels.get(0).substring(5, 7))) {
                            isSameMonth = true;
                        } else {
                            isSameMonth = false;
                        }
                    } else {
                        if (Integer.parseInt(X_labels.get(ximingarr[1]).substring(5, 7)) == Integer
                                .parseInt(X_labels.get(ximingarr[0]).substring(5, 7))) {
                            isSameMonth = true;
                        } else {
                            isSameMonth = false;
                        }
                    }
                    if (!isSameMonth) {
                        for (int k = 0; k < ximingarr.length; k++) {
                            if (i == ximingarr[k]) {
                                if (Integer.parseInt(X_labels.get(i).substring(5,
                                        6)) > 0) {
                                    if (Integer.parseInt(X_labels.get(i)
                                            .substring(8, 9)) < 1) {
                                        X_minglabels[i] = X_labels.get(i)
                                                .substring(5, 7)
                                                + "月"
                                                + X_labels.get(i).substring(9, 10)
                                                + "日";
                                    } else {
                                        X_minglabels[i] = X_labels.get(i)
                                                .substring(5, 7)
                                                + "月"
                                                + X_labels.get(i).substring(8, 10)
                                                + "日";
                                    }
                                } else {
                                    if (Integer.parseInt(X_labels.get(i)
                                            .substring(8, 9)) < 1) {
                                        X_minglabels[i] = X_labels.get(i)
                                                .substring(6, 7)
                                                + "月"
                                                + X_labels.get(i).substring(9, 10)
                                                + "日";
                                    } else {
                                        X_minglabels[i] = X_labels.get(i)
                                                .substring(6, 7)
                                                + "月"
                                                + X_labels.get(i).substring(8, 10)
                                                + "日";
                                    }
                                }
                            }
                        }
                    } else {
                        // In the same month only the day number is shown, without 日, so day chars
                        // "09" give "9".
                        for (int k = 0; k < ximingarr.length; k++) {
                            if (i == ximingarr[k]) {
                                if (Integer.parseInt(X_labels.get(i)
                                        .substring(8, 9)) < 1) {
                                    X_minglabels[i] = X_labels.get(i).substring(9, 10);
                                } else {
                                    X_minglabels[i] = X_labels.get(i).substring(8, 10);
                                }
                            }
                        }
                    }

                }


            }
        }
        return X_minglabels;

    }

    /**
     * 最大值和平均值计算
     */
    public static Map<String, String> preLabelsMaxAndAvg(float[] y_list) {
        Map<String, String> map = new HashMap<String, String>();
        // Starting from element 0 means an empty array throws ArrayIndexOutOfBoundsException, and
        // a one-element array gives that value for both max and avg.
        float max = y_list[0];
        float min = y_list[0];
        for (int i = 1; i < y_list.length; i++) {
            if (y_list[i] > max) {
                max = y_list[i];
            }
            if (y_list[i] < min) {
                min = y_list[i];
            }
        }
        // avg is the midpoint of the range rather than a mean over all values: {2, 8, 5} gives max
        // 8 and min 2, so avg is 5. Values are stored through string concatenation, as in "8.0",
        // and min is not put in the map.
        float avg = (max + min) / 2;
        map.put("max", max + "");
        map.put("avg", avg + "");
        return map;
    }

    /**
     * 图片横坐标按日期（月^日）
     * 某些点不显示
     */
    public static String[] preLabelsForWeek(List<String> X_labels) {
        // Empty input returns null. Otherwise there is one label per element, and the first and
        // last show only the day plus 日, so day chars "05" give "5日".
        String[] X_minglabels = null;
        if (X_labels.size() == 0) {
            return X_minglabels;
        } else {
            X_minglabels = new String[X_labels.size()];
        }
        for (int i = 0; i < X_labels.size(); i++) {
            if (i == 0) {
                if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                    X_minglabels[i] = X_labels.get(i).substring(9, 10) + "日";
                } else {
                    X_minglabels[i] = X_labels.get(i).substring(8, 10) + "日";
                }
            } else if (i == X_labels.size() - 1) {
                if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                    X_minglabels[i] = X_labels.get(i).substring(9, 10) + "日";
                } else {
                    X_minglabels[i] = X_labels.get(i).substring(8, 10) + "日";
                }
            } else {
                // A middle point is blanked when its day-of-month equals the next point's or the
                // first point's. Only chars 8-10 are compared, so equal day numbers in different
                // months also match. Reading index i+1 stays in range because the last index is
                // handled above.
                if (( Integer.parseInt(X_labels.get(i+1).substring(8, 10)) - Integer.parseInt(X_labels.get(i).substring(8, 10)) == 0)||(Integer.parseInt(X_labels.get(i).substring(8, 10)) -Integer.parseInt(X_labels.get(0).substring(8, 10))==0)) {//当间距数为0或者第一个和第i点时间之差为0时不显示
                    X_minglabels[i] = "";
                } else {
                    boolean isSameMonth = true;
                    // A point whose month differs from the next point's gets the full month-day
                    // form, so month "03" day "31" followed by month "04" gives "3月31日". Otherwise
                    // only the bare day number is shown.
                    if (Integer.parseInt(X_labels.get(i).substring(5, 7)) != Integer.parseInt(X_labels.get(i+1).substring(5, 7))) {
                        isSameMonth = false;
                    } else {
                        isSameMonth = true;
                    }

                    if (!isSameMonth) {
                        if (Integer.parseInt(X_labels.get(i).substring(5, 6)) > 0) {
                            if (Integer
                                    .parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                                X_minglabels[i] = X_labels.get(i).substring(5,
                                        7)
                                        + "月"
                                        + X_labels.get(i).substring(9, 10)
                                        + "日";
                            } else {
                                X_minglabels[i] = X_labels.get(i).substring(5,
                                        7)
                                        + "月"
                                        + X_labels.get(i).substring(8, 10)
                                        + "日";
                            }
                        } else {
                            if (Integer
                                    .parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                                X_minglabels[i] = X_labels.get(i).substring(6,
                                        7)
                                        + "月"
                                        + X_labels.get(i).substring(9, 10)
                                        + "日";
                            } else {
                                X_minglabels[i] = X_labels.get(i).substring(6,
                                        7)
                                        + "月"
                                        + X_labels.get(i).substring(8, 10)
                                        + "日";
                            }
                        }
                    } else {
                        if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                            X_minglabels[i] = X_labels.get(i).substring(9, 10);
                        } else {
                            X_minglabels[i] = X_labels.get(i).substring(8, 10);
                        }
                    }
                }
            }
        }
        return X_minglabels;
    }


    /**
     * 图片横坐标按月
     * 数据多于4个时只显示第一个、中间和最后一个，
     * 首尾格式为月日，中间为日。
     */
    public static String[] preLabelsForMonth(List<String> X_labels) {
        String[] X_minglabels = null;
        if (X_labels.size() == 0) {
            return X_minglabels;
        } else {
            X_minglabels = new String[X_labels.size()];
        }

        // 当个图表数据个数小于4个则全部显示
        if (X_labels.size() <= 4) {
            for (int i = 0; i < X_labels.size(); i++) {
                if (Integer.parseInt(X_labels.get(i).substring(5, 6)) > 0) {
                    if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                        X_minglabels[i] = X_labels.get(i).substring(5, 7) + "月"
                                + X_labels.get(i).substring(9, 10) + "日";
                    } else {
                        X_minglabels[i] = X_labels.get(i).substring(5, 7) + "月"
                                + X_labels.get(i).substring(8, 10) + "日";
                    }
                } else {
                    if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                        X_minglabels[i] = X_labels.get(i).substring(6, 7) + "月"
                                + X_labels.get(i).substring(9, 10) + "日";
                    } else {
                        X_minglabels[i] = X_labels.get(i).substring(6, 7) + "月"
                                + X_labels.get(i).substring(8, 10) + "日";
                    }
                }
            }
        } else {

            // 当个图表数据个数大于4个则第一个和最后一个全部显示
            for (int i = 0; i < X_labels.size(); i++) {
                // The first and last points get the full month-day text.
                if (i == 0 || i == X_labels.size() - 1) {
                    if (Integer.parseInt(X_labels.get(i).substring(5, 6)) > 0) {
                        if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                            X_minglabels[i] = X_labels.get(i).substring(5, 7)
                                    + "月" + X_labels.get(i).substring(9, 10) + "日";
                        } else {
                            X_minglabels[i] = X_labels.get(i).substring(5, 7)
                                    + "月" + X_labels.get(i).substring(8, 10) + "日";
                        }
                    } else {
                        if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                            X_minglabels[i] = X_labels.get(i).substring(6, 7)
                                    + "月" + X_labels.get(i).substring(9, 10) + "日";
                        } else {
                            X_minglabels[i] = X_labels.get(i).substring(6, 7)
                                    + "月" + X_labels.get(i).substring(8, 10) + "日";
                        }
                    }
                } else {
                    // Only index size/2 gets a middle label, the bare day number without 日; both
                    // seven and six labels mark index 3. Every other middle index is blank.
                    if (i == X_labels.size()/2 ) {
                        if (Integer.parseInt(X_labels.get(i).substring(8, 9)) < 1) {
                            X_minglabels[i] = X_labels.get(i).substring(9, 10);
                        } else {
                            X_minglabels[i] = X_labels.get(i).substring(8, 10);
                        }
                    } else {
                        X_minglabels[i] = "";
                    }
                }
            }
        }
        return X_minglabels;
    }
}
