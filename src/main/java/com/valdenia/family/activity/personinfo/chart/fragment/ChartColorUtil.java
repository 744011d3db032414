/*
 * Classifies health readings (blood pressure, blood sugar, BMI, sleep duration, step count and a 0
 * to 4 mood index) into bands, and returns a Chinese label or an Android color or drawable
 * resource id for each band; it also computes BMI from weight and height. Each metric has a group
 * of static methods that repeat the same thresholds in the same order and differ only in what they
 * return: a two-line label, a one-line label, one of the six color fields, or one of several
 * drawable sets. The only state is those six static fields, so the methods can be called in any
 * order. Most methods parse their input strings themselves, so malformed text throws, except in
 * the BMI methods, which check the string first.
 */
package com.valdenia.family.activity.personinfo.chart.fragment;

import com.valdenia.family.R;
import com.valdenia.family.util.DataUtil;

import java.math.BigDecimal;

public class ChartColorUtil {

    /**
     * Color resource ids returned by the methods that give a plain color rather than a drawable.
     * Good_Color is always the best band and Bad_Color the worst, but the middle fields change
     * meaning by metric: for sugar and steps Great_Color is the middle band, while for blood
     * pressure Great_Color is prehypertension, Normal_Color mild and Warning_Color moderate
     * hypertension.
     */
    private static int Good_Color = R.color.color_chart_Good;

    private static int Great_Color = R.color.color_chart_Great;

    private static int Normal_Color = R.color.color_chart_Normal;

    private static int Bad_Color = R.color.color_chart_Bad;

    private static int Warning_Color = R.color.color_chart_Warning;

    /**
     * Returned by the color methods when no band matches, for example a sugar value of zero or
     * below or a mood index outside 0 to 4.
     */
    private static int Defult_Color = R.color.color_chart_Defult;

    /**
     * Maps mood index 0 to 4 onto the same five mood drawables as moodResColorWithMood; any other
     * integer returns the starting value, Defult_Color.
     */
    public static int moodHistoryColorWithMood(String moodIndex) {
        int color = Defult_Color;
        // Integer.parseInt throws NumberFormatException for null, empty or non-integer text such
        // as "2.0", so callers must pass a whole number.
        switch (Integer.parseInt(moodIndex)) {
            case 0:
                color = R.drawable.mood_dis;
                break;
            case 1:
                color = R.drawable.mood_tense;
                break;
            case 2:
                color = R.drawable.mood_normal;
                break;
            case 3:
                color = R.drawable.mood_relaxed;
                break;
            case 4:
                color = R.drawable.mood_excited;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * The branches are checked in order and the first match wins. Only the normal band needs both
     * values in range; each later band needs just one, and the more severe bands are checked
     * first. For example, sys 135 and dias 95 returns the mild hypertension text, because that
     * band is checked before prehypertension.
     * A pair that matches no branch, such as sys 80 and dias 70, returns an empty string.
     */
    public static String bloodPressureResultWithSystolic(String systolic, String diastolic) {

        // Float.parseFloat throws NullPointerException on null and NumberFormatException on
        // non-numeric text; the boxed values are unboxed in each comparison below.
        Float sys = Float.parseFloat(systolic);
        Float dias = Float.parseFloat(diastolic);

        String content = "";

        if ((sys <= 130 && sys >= 90) && (dias <= 85 && dias >= 60)) {
            content = "血压\n正常";
        } else if (sys >= 180 || dias >= 110) {
            content = "重度\n高血压";
        } else if ((sys >= 160 && sys < 180) || (dias >= 100 && dias < 110)) {
            content = "中度\n高血压";
        } else if ((sys >= 140 && sys < 160) || (dias >= 90 && dias < 100)) {
            content = "轻度\n高血压";
        } else if ((sys <= 139 && sys > 130) || (dias > 85 && dias < 90)) {
            content = "高血压\n前期";
        }
        return content;
    }

    /**
     * Uses the same five bands, in the same order, as bloodPressureResultWithSystolic: normal
     * gives pressure_nomal, severe pressure_red, moderate pressure_level2, mild pressure_level1
     * and prehypertension pressure_yellow, and a pair matching no band keeps R.drawable.pressure.
     */
    public static int bloodPressureHistoryColorWithSystolic(String systolic, String diastolic) {

        Float sys = Float.parseFloat(systolic);
        Float dias = Float.parseFloat(diastolic);

        int color = R.drawable.pressure;

        if ((sys <= 130 && sys >= 90) && (dias <= 85 && dias >= 60)) {
            color = R.drawable.pressure_nomal;
        } else if (sys >= 180 || dias >= 110) {
            color = R.drawable.pressure_red;
        } else if ((sys >= 160 && sys < 180) || (dias >= 100 && dias < 110)) {
            color = R.drawable.pressure_level2;
        } else if ((sys >= 140 && sys < 160) || (dias >= 90 && dias < 100)) {
            color = R.drawable.pressure_level1;
        } else if ((sys <= 139 && sys > 130) || (dias > 85 && dias < 90)) {
            color = R.drawable.pressure_yellow;
        }
        return color;
    }

    /**
     * Same bands again with the sporttwo drawable set, with R.drawable.sporttwo as the fallback; a
     * threshold changed here but not in the other blood pressure methods would make the label and
     * the color disagree for the same reading.
     */
    public static int bloodPressureResColorWithSystolic(String systolic, String diastolic) {

        Float sys = Float.parseFloat(systolic);
        Float dias = Float.parseFloat(diastolic);

        int color = R.drawable.sporttwo;

        if ((sys <= 130 && sys >= 90) && (dias <= 85 && dias >= 60)) {
            color = R.drawable.sporttwo_nomal;
        } else if (sys >= 180 || dias >= 110) {
            color = R.drawable.sporttwo_red;
        } else if ((sys >= 160 && sys < 180) || (dias >= 100 && dias < 110)) {
            color = R.drawable.sporttwo_level2;
        } else if ((sys >= 140 && sys < 160) || (dias >= 90 && dias < 100)) {
            color = R.drawable.sporttwo_level1;
        } else if ((sys <= 139 && sys > 130) || (dias > 85 && dias < 90)) {
            color = R.drawable.sporttwo_yellow;
        }
        return color;
    }

    /**
     * The status picks the thresholds: only the exact string 空腹 uses 6.1 and 7.0, and every other
     * status falls to the else branch with 7.8 and 11.1. For example, 6.5 with 空腹 gives the middle
     * label, but 6.5 with any other status gives the normal label.
     */
    public static String bloodSugarResultWithBloodSugar(String bloodSugar, String status) {

        String content = "";
        Double sugar = Double.parseDouble(bloodSugar);
        // status.equals throws NullPointerException when status is null, and the match is exact,
        // with no trimming or case folding.
        if (status.equals("空腹")) {//空腹
            // Zero and negative readings fail every branch in both sets and return an empty
            // string.
            if (sugar < 6.1 && sugar > 0.0) {
                content = "正常\n血糖";
            } else if (sugar < 7.0 && sugar >= 6.1) {
                content = "糖尿病\n前期";
            } else if (sugar >= 7.0) {
                content = "糖尿病";
            }
        } else {
            if (sugar < 7.8 && sugar > 0.0) {
                content = "正常\n血糖";
            } else if (sugar < 11.1 && sugar >= 7.8) {
                content = "糖尿病\n前期";
            } else if (sugar >= 11.1) {
                content = "糖尿病";
            }
        }
        return content;
    }

    /**
     * Unlike the label method, the second threshold set applies only when status is exactly 饭后, so
     * 8.0 with 饭后 gives pressure_yellow, while 8.0 with any status other than 空腹 or 饭后 returns
     * R.drawable.pressure.
     */
    public static int bloodSugarHistoryColorWithBloodSugar(String bloodSugar, String status) {
        Double sugar = Double.parseDouble(bloodSugar);
        int color = R.drawable.pressure;
        if (status.equals("空腹")) {//空腹
            if (sugar < 6.1 && sugar > 0.0) {
                color = R.drawable.pressure_nomal;
            } else if (sugar < 7.0 && sugar >= 6.1) {
                color = R.drawable.pressure_yellow;
            } else if (sugar >= 7.0) {
                color = R.drawable.pressure_red;
            }
        } else if (status.equals("饭后")) {
            if (sugar < 7.8 && sugar > 0.0) {
                color = R.drawable.pressure_nomal;
            } else if (sugar < 11.1 && sugar >= 7.8) {
                color = R.drawable.pressure_yellow;
            } else if (sugar >= 11.1) {
                color = R.drawable.pressure_red;
            }
        }
        return color;
    }

    /**
     * Uses a plain else, like bloodSugarResultWithBloodSugar, so every status other than 空腹 gets
     * the 7.8 and 11.1 thresholds and the sporttwo colors.
     */
    public static int bloodSugarResColorWithBloodSugar(String bloodSugar, String status) {
        int color = R.drawable.sporttwo;
        Double sugar = Double.parseDouble(bloodSugar);
        if (status.equals("空腹")) {//空腹
            if (sugar < 6.1 && sugar > 0.0) {
                color = R.drawable.sporttwo_nomal;
            } else if (sugar < 7.0 && sugar >= 6.1) {
                color = R.drawable.sporttwo_yellow;
            } else if (sugar >= 7.0) {
                color = R.drawable.sporttwo_red;
            }
        } else {
            if (sugar < 7.8 && sugar > 0.0) {
                color = R.drawable.sporttwo_nomal;
            } else if (sugar < 11.1 && sugar >= 7.8) {
                color = R.drawable.sporttwo_yellow;
            } else if (sugar >= 11.1) {
                color = R.drawable.sporttwo_red;
            }
        }
        return color;
    }

    /**
     * The string is parsed only when it is non-null and DataUtil.isMath accepts it; otherwise
     * R.drawable.sporttwo is returned without an exception.
     */
    public static int weightResColorWithWeightOfBMI(String BMI) {
        int color = R.drawable.sporttwo;
        if (BMI != null && DataUtil.isMath(BMI)) {
            Double bmi = Double.parseDouble(BMI);
            // For example, 22.9 lies in the range from 18.5 up to 24 and gives sporttwo_nomal,
            // while 25.0 lies between 24 and 27.9 and gives sporttwo_level1.
            if (bmi < 18.5) {
                color = R.drawable.sporttwo_yellow;
            } else if (bmi < 24 && bmi >= 18.5) {
                color = R.drawable.sporttwo_nomal;
            } else if (bmi <= 27.9 && bmi >= 24) {
                color = R.drawable.sporttwo_level1;
            } else if (bmi >= 28) {
                color = R.drawable.sporttwo_red;
            }
        }

        return color;

    }

    /**
     * Same guard and bands as weightResColorWithWeightOfBMI but with the pressure drawable set, so
     * that both views show the same band for a given BMI.
     */
    public static int weightResHistoryColorWithWeightOfBMI(String BMI) {
        int color = R.drawable.pressure;
        if (BMI != null && DataUtil.isMath(BMI)) {
            Double bmi = Double.parseDouble(BMI);
            if (bmi < 18.5) {
                color = R.drawable.pressure_yellow;
            } else if (bmi < 24 && bmi >= 18.5) {
                color = R.drawable.pressure_nomal;
            } else if (bmi <= 27.9 && bmi >= 24) {
                color = R.drawable.pressure_level1;
            } else if (bmi >= 28) {
                color = R.drawable.pressure_red;
            }
        }

        return color;

    }

    /**
     * Height in centimetres is first divided by 100 to metres with two decimals, then squared.
     * Weight is divided by that square and rounded to one decimal. For example, weight 70 and
     * height 175 gives 1.75, then 3.0625, then 70 / 3.0625 = 22.9. A height of 0 gives 0.00, and
     * the division then throws ArithmeticException. A null weight or height throws
     * NullPointerException.
     */
    public static String getBMI(Double weight, Integer height) {

        BigDecimal height2 = new BigDecimal(100);
        // Because height is an integer, dividing by 100 at scale 2 is always exact, so the
        // rounding mode never changes the metre value.
        BigDecimal height3 = new BigDecimal(height).divide(height2, 2, BigDecimal.ROUND_HALF_UP);
        // multiply adds the scales, giving scale 4 with no rounding, as in 1.75 times 1.75 giving
        // 3.0625.
        BigDecimal height4 = height3.multiply(height3);
        // new BigDecimal(double) takes the exact binary value of weight, so 70.1 comes in with
        // many decimals; the scale 1 rounding in the next division hides this.
        BigDecimal weight4 = new BigDecimal(weight);

        double result = weight4.divide(height4, 1, BigDecimal.ROUND_HALF_UP).doubleValue();

        // String concatenation of the double gives forms such as 22.9, or 20.0 when the rounded
        // result is a whole number.
        return "" + result;
    }

    /**
     * Bands by sleepDuration: 420 and up, 360 to 419, 300 to 359, and below 300. The last test
     * catches every value under 300, so every non-null value gets a label, and a null Integer
     * throws NullPointerException when it is unboxed.
     */
    public static String sleepResultWithSleepDuration(Integer sleepDuration) {

        String content = "";
        if (sleepDuration >= 420) {
            content = "睡眠\n充足";
        } else if (sleepDuration >= 360 && sleepDuration < 420) {
            content = "睡眠\n一般";
        } else if (sleepDuration >= 300 && sleepDuration < 360) {
            content = "睡眠\n较少";
        } else if (sleepDuration < 300) {
            content = "睡眠\n太少";
        }
        return content;
    }

    /**
     * Same four sleep bands mapped to pressure_nomal, pressure_yellow, pressure_level1 and
     * pressure_red, from the longest band to the shortest.
     */
    public static int sleepHistoryColorWithSleepDuration(Integer sleepDuration) {
        int color = R.drawable.pressure;
        if (sleepDuration >= 420) {
            color = R.drawable.pressure_nomal;
        } else if (sleepDuration >= 360 && sleepDuration < 420) {
            color = R.drawable.pressure_yellow;
        } else if (sleepDuration >= 300 && sleepDuration < 360) {
            color = R.drawable.pressure_level1;
        } else if (sleepDuration < 300) {
            color = R.drawable.pressure_red;
        }

        return color;

    }

    /**
     * Same sleep bands with the sporttwo set: 420 and up gives sporttwo_nomal, then
     * sporttwo_yellow, sporttwo_level1, and sporttwo_red below 300.
     */
    public static int sleepResColorWithSleepDuration(Integer sleepDuration) {
        int color = R.drawable.sporttwo;
        if (sleepDuration >= 420) {
            color = R.drawable.sporttwo_nomal;
        } else if (sleepDuration >= 360 && sleepDuration < 420) {
            color = R.drawable.sporttwo_yellow;
        } else if (sleepDuration >= 300 && sleepDuration < 360) {
            color = R.drawable.sporttwo_level1;
        } else if (sleepDuration < 300) {
            color = R.drawable.sporttwo_red;
        }
        return color;

    }

    /**
     * Five bands on the parsed count: below 2500, then up to 5000, up to 7500 and up to 12500,
     * each upper bound exclusive, then 12500 and up. For example, 6000 gives the third label. The
     * string "NaN" parses but fails every comparison and returns an empty string.
     */
    public static String stepResultWithStep(String step) {
        Double stepData = Double.parseDouble(step);

        String content = "";

        if (stepData < 2500) {
            content = "缺乏\n运动";
        } else if (stepData < 5000 && stepData >= 2500) {
            content = "轻度\n运动";
        } else if (stepData >= 5000 && stepData < 7500) {
            content = "适度\n运动";
        } else if (stepData >= 7500 && stepData < 12500) {
            content = "中度\n运动";
        } else if (stepData >= 12500) {
            content = "强度\n运动";
        }
        return content;
    }

    /**
     * Only three bands here, with everything from 5000 up merged into sporttwo_nomal, so 6000 and
     * 15000 share a color although stepResultWithStep gives them different labels.
     */
    public static int stepResColorWithStep(String step) {
        Double stepData = Double.parseDouble(step);

        int color = R.drawable.sporttwo;

        if (stepData < 2500) {
            color = R.drawable.sporttwo_red;
        } else if (stepData < 5000 && stepData >= 2500) {
            color = R.drawable.sporttwo_yellow;
        } else if (stepData >= 5000) {
            color = R.drawable.sporttwo_nomal;
        }
        return color;
    }

    /**
     * Three-band pressure version of stepResColorWithStep: pressure_red below 2500,
     * pressure_yellow up to 5000, and pressure_nomal from 5000 up.
     */
    public static int stepResHistoryColorWithStep(String step) {
        Double stepData = Double.parseDouble(step);
        int color = R.drawable.pressure;

        if (stepData < 2500) {
            color = R.drawable.pressure_red;
        } else if (stepData < 5000 && stepData >= 2500) {
            color = R.drawable.pressure_yellow;
        } else if (stepData >= 5000) {
            color = R.drawable.pressure_nomal;
        }
        return color;

    }

    /**
     * One-line labels for the same four sleep bands as sleepResultWithSleepDuration.
     */
    public static String sleepResultForMessage(Integer sleepDuration) {
        String content = "";
        if (sleepDuration >= 420) {
            content = "睡眠充足";
        } else if (sleepDuration >= 360 && sleepDuration < 420) {
            content = "睡眠一般";
        } else if (sleepDuration >= 300 && sleepDuration < 360) {
            content = "睡眠较少";
        } else if (sleepDuration < 300) {
            content = "睡眠太少";
        }
        return content;
    }

    /**
     * 420 and up gives Good_Color, 360 to 419 Great_Color, 300 to 359 Normal_Color and below 300
     * Bad_Color; a null Integer throws on unboxing.
     */
    public static int sleepColorWithSleepDuration(Integer sleepDuration) {
        int color = Defult_Color;
        if (sleepDuration >= 420) {
            color = Good_Color;
        } else if (sleepDuration >= 360 && sleepDuration < 420) {
            color = Great_Color;
        } else if (sleepDuration >= 300 && sleepDuration < 360) {
            color = Normal_Color;
        } else if (sleepDuration < 300) {
            color = Bad_Color;
        }

        return color;

    }

    /**
     * The resource numbers run opposite to the index: index 0 gets color_mood_5 and index 4 gets
     * color_mood_1. Any other integer returns Defult_Color.
     */
    public static int moodColorWithMood(String moodIndex) {
        int color = Defult_Color;
        switch (Integer.parseInt(moodIndex)) {
            case 0:
                color = R.color.color_mood_5;
                break;
            case 1:
                color = R.color.color_mood_4;
                break;
            case 2:
                color = R.color.color_mood_3;
                break;
            case 3:
                color = R.color.color_mood_2;
                break;
            case 4:
                color = R.color.color_mood_1;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * The starting value is the index 0 label, so any integer outside 0 to 4 returns the same text
     * as 0 rather than an empty string; non-integer text still throws NumberFormatException.
     */
    public static String moodContentMessage(String moodIndex) {
        String content = "悲伤";
        switch (Integer.parseInt(moodIndex)) {
            case 0:
                content = "悲伤";
                break;
            case 1:
                content = "紧张";
                break;
            case 2:
                content = "一般";
                break;
            case 3:
                content = "放松";
                break;
            case 4:
                content = "兴奋";
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * Maps the same five indices to the same drawables as moodHistoryColorWithMood, but an integer
     * outside 0 to 4 returns mood_normal, the index 2 drawable, instead of Defult_Color.
     */
    public static int moodResColorWithMood(String moodIndex) {
        int color = R.drawable.mood_normal;
        switch (Integer.parseInt(moodIndex)) {
            case 0:
                color = R.drawable.mood_dis;
                break;
            case 1:
                color = R.drawable.mood_tense;
                break;
            case 2:
                color = R.drawable.mood_normal;
                break;
            case 3:
                color = R.drawable.mood_relaxed;
                break;
            case 4:
                color = R.drawable.mood_excited;
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Same five blood pressure bands returning the color fields. For example, sys 165 with dias 80
     * fails the normal and severe tests and matches the moderate band, giving Warning_Color.
     */
    public static int bloodPressureColorWithSystolic(String systolic, String diastolic) {

        Float sys = Float.parseFloat(systolic);
        Float dias = Float.parseFloat(diastolic);

        int color = Defult_Color;

        if ((sys <= 130 && sys >= 90) && (dias <= 85 && dias >= 60)) {
            color = Good_Color;
        } else if (sys >= 180 || dias >= 110) {
            color = Bad_Color;
        } else if ((sys >= 160 && sys < 180) || (dias >= 100 && dias < 110)) {
            color = Warning_Color;
        } else if ((sys >= 140 && sys < 160) || (dias >= 90 && dias < 100)) {
            color = Normal_Color;
        } else if ((sys <= 139 && sys > 130) || (dias > 85 && dias < 90)) {
            color = Great_Color;
        }
        return color;
    }

    /**
     * Takes primitive doubles, so there is no parsing or unboxing and null cannot be passed; the
     * bands and their order match bloodPressureResultWithSystolic, with one-line labels.
     */
    public static String bloodPressureMessage(double sys, double dias) {
        String content = "";

        if ((sys <= 130 && sys >= 90) && (dias <= 85 && dias >= 60)) {
            content = "血压正常";
        } else if (sys >= 180 || dias >= 110) {
            content = "重度高血压";
        } else if ((sys >= 160 && sys < 180) || (dias >= 100 && dias < 110)) {
            content = "中度高血压";
        } else if ((sys >= 140 && sys < 160) || (dias >= 90 && dias < 100)) {
            content = "轻度高血压";
        } else if ((sys <= 139 && sys > 130) || (dias > 85 && dias < 90)) {
            content = "高血压前期";
        }
        return content;
    }


    /**
     * One-line counterpart of stepResultWithStep with the same five bands, so a given count gets
     * the same band in both.
     */
    public static String stepResultMessage(String step) {

        Double stepData = Double.parseDouble(step);

        String content = "";

        if (stepData < 2500) {
            content = "缺乏运动";
        } else if (stepData < 5000 && stepData >= 2500) {
            content = "轻度运动";
        } else if (stepData >= 5000 && stepData < 7500) {
            content = "适度运动";
        } else if (stepData >= 7500 && stepData < 12500) {
            content = "中度运动";
        } else if (stepData >= 12500) {
            content = "强度运动";
        }

        return content;
    }

    /**
     * Three-band color for steps: Bad_Color below 2500, Great_Color from 2500 to under 5000, and
     * Good_Color from 5000 up.
     */
    public static int stepColorWithStep(String step) {
        Double stepData = Double.parseDouble(step);
        int color = Defult_Color;
        if (stepData < 2500) {
            color = Bad_Color;
        } else if (stepData < 5000 && stepData >= 2500) {
            color = Great_Color;
        } else if (stepData >= 5000) {
            color = Good_Color;
        }
        return color;
    }

    /**
     * Returns an empty string for null or for text DataUtil.isMath rejects. Otherwise four labels
     * follow, with breaks at 18.5, 24 and 28; 18.5 itself gets the normal label because that lower
     * bound is inclusive.
     */
    public static String weightResultWithWeightOfBMI(String BMI) {

        String content = "";
        if (BMI != null && DataUtil.isMath(BMI)) {
            Double bmi = Double.parseDouble(BMI);
            if (bmi < 18.5) {
                content = "体重过低";
            } else if (bmi <= 23.9 && bmi >= 18.5) {
                content = "正常";
            } else if (bmi <= 27.9 && bmi >= 24) {
                content = "超重";
            } else if (bmi >= 28) {
                content = "肥胖";
            }
        }

        return content;

    }

    /**
     * Same guard and bands as weightResultWithWeightOfBMI; only the underweight label differs,
     * with a line break inside it.
     */
    public static String weightResultWithWeight(String BMI) {

        String content = "";
        if (BMI != null && DataUtil.isMath(BMI)) {
            Double bmi = Double.parseDouble(BMI);
            if (bmi < 18.5) {
                content = "体重\n过低";
            } else if (bmi <= 23.9 && bmi >= 18.5) {
                content = "正常";
            } else if (bmi <= 27.9 && bmi >= 24) {
                content = "超重";
            } else if (bmi >= 28) {
                content = "肥胖";
            }
        }
        return content;
    }

    /**
     * Guarded like the other BMI methods, so null or rejected text returns Defult_Color rather
     * than throwing. Below 18.5 gives Great_Color, the normal band Good_Color, overweight
     * Normal_Color and obese Bad_Color.
     */
    public static int weightColorWithWeightOfBMI(String BMI) {
        int color = Defult_Color;
        if (BMI != null && DataUtil.isMath(BMI)) {
            Double bmi = Double.parseDouble(BMI);
            if (bmi < 18.5) {
                color = Great_Color;
            } else if (bmi <= 23.9 && bmi >= 18.5) {
                color = Good_Color;
            } else if (bmi <= 27.9 && bmi >= 24) {
                color = Normal_Color;
            } else if (bmi >= 28) {
                color = Bad_Color;
            }
        }


        return color;

    }

    /**
     * One-line version of bloodSugarResultWithBloodSugar, with the same 空腹 test and the same else
     * branch for every other status.
     */
    public static String bloodSugarResultMessage(String bloodSugar, String status) {
        String content = "";
        Double sugar = Double.parseDouble(bloodSugar);
        if (status.equals("空腹")) {//空腹
            if (sugar < 6.1 && sugar > 0.0) {
                content = "正常血糖";
            } else if (sugar < 7.0 && sugar >= 6.1) {
                content = "糖尿病前期";
            } else if (sugar >= 7.0) {
                content = "糖尿病";
            }

        } else {
            if (sugar < 7.8 && sugar > 0.0) {
                content = "正常血糖";
            } else if (sugar < 11.1 && sugar >= 7.8) {
                content = "糖尿病前期";
            } else if (sugar >= 11.1) {
                content = "糖尿病";
            }
        }
        return content;
    }

    /**
     * As in bloodSugarHistoryColorWithBloodSugar, the second threshold set applies only when
     * status is exactly 饭后; any other status except 空腹 returns Defult_Color.
     */
    public static int bloodSugarColorWithBloodSugar(String bloodSugar, String status) {
        Double sugar = Double.parseDouble(bloodSugar);
        int color = Defult_Color;
        if (status.equals("空腹")) {//空腹
            if (sugar < 6.1 && sugar > 0.0) {
                color = Good_Color;
            } else if (sugar < 7.0 && sugar >= 6.1) {
                color = Great_Color;
            } else if (sugar >= 7.0) {
                color = Bad_Color;
            }

        } else if (status.equals("饭后")) {
            if (sugar < 7.8 && sugar > 0.0) {
                color = Good_Color;
            } else if (sugar < 11.1 && sugar >= 7.8) {
                color = Great_Color;
            } else if (sugar >= 11.1) {
                color = Bad_Color;
            }
        }
        return color;
    }

    /**
     * Maps ids 1 to 6 to the metric names blood pressure, blood sugar, mood, sleep duration, steps
     * and weight, in that order; any other id, including 0, returns an empty string.
     */
    public static String getMessage(int messageId) {
        String message = "";
        switch (messageId) {
            case 1:
                message = "血压";
                break;
            case 2:
                message = "血糖";
                break;
            case 3:
                message = "心情";
                break;
            case 4:
                message = "睡眠时长";
                break;
            case 5:
                message = "步数";
                break;
            case 6:
                message = "体重";
                break;
            default:
                break;
        }
        return message;

    }

    /**
     * Indices 0 to 4 pick the mainpage mood drawables, from mainpage_moodterrified to
     * mainpage_moodexcited; any other integer returns Defult_Color.
     */
    public static int messageMoodBackground(String moodIndex) {
        int color = Defult_Color;
        switch (Integer.parseInt(moodIndex)) {
            case 0:
                color = R.drawable.mainpage_moodterrified;
                break;
            case 1:
                color = R.drawable.mainpage_moodtense;
                break;
            case 2:
                color = R.drawable.mainpage_moodnormal;
                break;
            case 3:
                color = R.drawable.mainpage_moodrelaxed;
                break;
            case 4:
                color = R.drawable.mainpage_moodexcited;
                break;
            default:
                break;
        }

        return color;

    }

    /**
     * Sleep bands map to mainpage_sleep2 for 420 and up, mainpage_sleep3 for 360 to 419,
     * mainpage_sleep4 for 300 to 359 and mainpage_sleep0 below 300.
     */
    public static int messageSleepBackground(Integer sleepDuration) {
        int color = R.drawable.mainpage_sleep1;
        if (sleepDuration >= 420) {
            color = R.drawable.mainpage_sleep2;
        } else if (sleepDuration >= 360 && sleepDuration < 420) {
            color = R.drawable.mainpage_sleep3;
        } else if (sleepDuration >= 300 && sleepDuration < 360) {
            color = R.drawable.mainpage_sleep4;
        } else if (sleepDuration < 300) {
            color = R.drawable.mainpage_sleep0;
        }

        return color;

    }

    /**
     * Blood pressure bands map to the mainpage_bloodpressure drawables 2 for normal, 0 for severe,
     * 5 for moderate, 4 for mild and 3 for prehypertension; mainpage_bloodpressure1 stays when no
     * band matches.
     */
    public static int messageBloodPressureBankground(String systolic, String diastolic) {
        Float sys = Float.parseFloat(systolic);
        Float dias = Float.parseFloat(diastolic);

        int color = R.drawable.mainpage_bloodpressure1;

        if ((sys <= 130 && sys >= 90) && (dias <= 85 && dias >= 60)) {
            color = R.drawable.mainpage_bloodpressure2;
        } else if (sys >= 180 || dias >= 110) {
            color = R.drawable.mainpage_bloodpressure0;
        } else if ((sys >= 160 && sys < 180) || (dias >= 100 && dias < 110)) {
            color = R.drawable.mainpage_bloodpressure5;
        } else if ((sys >= 140 && sys < 160) || (dias >= 90 && dias < 100)) {
            color = R.drawable.mainpage_bloodpressure4;
        } else if ((sys <= 139 && sys > 130) || (dias > 85 && dias < 90)) {
            color = R.drawable.mainpage_bloodpressure3;
        }

        return color;

    }

    /**
     * Sugar bands map to mainpage_bloodsugar2, 3 and 0 from the normal band to the highest, and a
     * value of zero or below keeps mainpage_bloodsugar1. Every status other than 空腹 uses the 7.8
     * and 11.1 thresholds.
     */
    public static int messageBloodSugarBg(String bloodSugar, String status) {

        int color = R.drawable.mainpage_bloodsugar1;
        Double sugar = Double.parseDouble(bloodSugar);
        if (status.equals("空腹")) {//空腹
            if (sugar < 6.1 && sugar > 0.0) {
                color = R.drawable.mainpage_bloodsugar2;
            } else if (sugar < 7.0 && sugar >= 6.1) {
                color = R.drawable.mainpage_bloodsugar3;
            } else if (sugar >= 7.0) {
                color = R.drawable.mainpage_bloodsugar0;
            }

        } else {
            if (sugar < 7.8 && sugar > 0.0) {
                color = R.drawable.mainpage_bloodsugar2;
            } else if (sugar < 11.1 && sugar >= 7.8) {
                color = R.drawable.mainpage_bloodsugar3;
            } else if (sugar >= 11.1) {
                color = R.drawable.mainpage_bloodsugar0;
            }

        }

        return color;

    }

    /**
     * Underweight gives mainpage_bloodsugar3, normal mainpage_bloodsugar2, overweight
     * mainpage_bloodpressure4 and obese mainpage_bloodsugar0; null or text that DataUtil.isMath
     * rejects keeps mainpage_bloodsugar1.
     */
    public static int messageWeightBg(String BMI) {

        int color = R.drawable.mainpage_bloodsugar1;
        if (BMI != null && DataUtil.isMath(BMI)) {
            Double bmi = Double.parseDouble(BMI);
            if (bmi < 18.5) {
                color = R.drawable.mainpage_bloodsugar3;
            } else if (bmi <= 23.9 && bmi >= 18.5) {
                color = R.drawable.mainpage_bloodsugar2;
            } else if (bmi <= 27.9 && bmi >= 24) {
                color = R.drawable.mainpage_bloodpressure4;
            } else if (bmi >= 28) {
                color = R.drawable.mainpage_bloodsugar0;
            }

        }

        return color;

    }

    /**
     * Steps use the mainpage_bloodsugar drawables: below 2500 gives mainpage_bloodsugar0, from
     * 2500 to under 5000 gives mainpage_bloodsugar3, and 5000 or more gives mainpage_bloodsugar2;
     * a "NaN" count keeps mainpage_bloodsugar1.
     */
    public static int messageStepsBg(String step) {
        Double stepData = Double.parseDouble(step);

        int color = R.drawable.mainpage_bloodsugar1;

        if (stepData < 2500) {
            color = R.drawable.mainpage_bloodsugar0;
        } else if (stepData < 5000 && stepData >= 2500) {
            color = R.drawable.mainpage_bloodsugar3;
        } else if (stepData >= 5000) {
            color = R.drawable.mainpage_bloodsugar2;
        }
        return color;
    }

}
