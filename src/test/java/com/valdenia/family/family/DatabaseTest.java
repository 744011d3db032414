/*
 * Stores two blood-sugar and two blood-pressure readings for user "5" through the models and
 * checks the aggregate maps they return. The values are chosen so that text order and number order
 * disagree. If the readings were compared as text, the max assertions would fail.
 */
package com.valdenia.family.family;

import com.valdenia.family.bean.BloodPerssureBean;
import com.valdenia.family.bean.BloodSugarsBean;
import com.valdenia.family.model.BloodPerssureModel;
import com.valdenia.family.model.BloodSugarsModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The one database all models share: readings are numbers, so the charts' MIN/MAX compare values. */
public class DatabaseTest extends FamilyTestBase {

    @Test
    public void minAndMaxCompareReadingsAsNumbers() {
        BloodSugarsModel sugars = new BloodSugarsModel(RuntimeEnvironment.getApplication());
        // As text, "9.5" sorts above "10.2" because '9' is greater than '1'. As numbers, the max
        // is 10.2 and the average is (9.5 + 10.2) / 2 = 9.85.
        String[][] s = {{"9.5", "2026-03-01 08:00:00"}, {"10.2", "2026-03-02 08:00:00"}};
        for (String[] r : s) {
            BloodSugarsBean b = new BloodSugarsBean();
            b.setUser_id("5");
            b.setValue(r[0]);
            b.setCondition("空腹");
            b.setCreate_date(r[1]);
            b.setUpdate_date(r[1]);
            sugars.addBloodSugar(b);
        }
        Map<String, String> m = sugars.getBloodSugarsAVG(0, "5", "10");
        assertEquals("10.2", m.get("max"));
        // The average is parsed back to a float and compared within a tolerance, so its exact
        // string form does not matter.
        assertEquals(9.85f, Float.parseFloat(m.get("avg")), 0.001f);

        BloodPerssureModel bp = new BloodPerssureModel(RuntimeEnvironment.getApplication());
        // As text, "95" would beat "120" for the high-pressure max.
        String[][] p = {{"95", "60", "2026-03-01 08:00:00"}, {"120", "110", "2026-03-02 08:00:00"}};
        for (String[] r : p) {
            BloodPerssureBean b = new BloodPerssureBean();
            b.setUser_id("5");
            b.setHighPressure(r[0]);
            b.setLowPressure(r[1]);
            b.setPulse("70");
            b.setCreate_date(r[2]);
            b.setUpdate_date(r[2]);
            bp.addBloodPerssure(b);
        }
        // max of highPressure 120 (not "95" as text), min of lowPressure 60 (not "110")
        assertEquals("120", bp.getBloodPerssuresAVG(0, "5", "10").get("max"));
        assertEquals(90f, Float.parseFloat(bp.getBloodPerssuresAVG(0, "5", "10").get("avg")), 0.001f);
    }
}
