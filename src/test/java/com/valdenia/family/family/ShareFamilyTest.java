/*
 * Walks the share panel of a family owner. The panel shows the family code. The QQ and WeChat
 * buttons hand text, image and link to the share library. The SMS button starts the invite screen
 * with the family carried in its intent. That screen is then built from the captured intent and
 * fed three phone numbers: too short, already registered and new, and each one gets its own
 * dialog.
 */
package com.valdenia.family.family;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valdenia.family.R;
import com.valdenia.family.activity.personinfo.main.MainActivity;
import com.valdenia.family.activity.personinfo.user.CreatememberThreeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLDecoder;

import cn.sharesdk.framework.Platform;
import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 31: share a family through QQ and WeChat, and invite by SMS. */
public class ShareFamilyTest extends FamilyTestBase {

    @Test
    public void shareByQqWechatAndSms() throws Exception {
        State.User me = user("周爸爸", 0);
        State.User taken = user("周叔叔", 0);
        // Gives a second user a known phone so the invite can reach the already-registered case.
        taken.phone = "13900000001";
        State.Family f = family("周家", me);
        login(me);
        // The head image is set before the main screen opens; the QQ share is expected to carry
        // exactly this URL as its image.
        me.headImg = "http://" + SERVER.address() + "/static/placeholder/80x80/zhou.png";
        MainActivity a = openMain();
        CreateFamilyTest.menu(a).findViewById(R.id.add5).performClick();
        settle(300);
        assertEquals(f.familyCode, ((TextView) a.findViewById(R.id.fragment_share_familycode_tv)).getText().toString());

        a.findViewById(R.id.fragment_share_qgq_im).performClick();
        assertEquals("QQ", Platform.getLastSharePlatform());
        String text = Platform.getLastShareParams().getText();
        assertTrue(text, text.contains("周爸爸") && text.contains("周家") && text.contains(f.familyCode));
        assertEquals(me.headImg, Platform.getLastShareParams().getImageUrl());
        a.findViewById(R.id.fragment_share_wechat_im).performClick();
        assertEquals("Wechat", Platform.getLastSharePlatform());
        // The WeChat link must end with the sharing user's id, a slash, then the family's id.
        assertTrue(Platform.getLastShareParams().getUrl().endsWith(me.id + "/" + f.id));

        a.findViewById(R.id.fragment_share_message_im).performClick();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(1, sms.getIntExtra("isJoinByfamily", 0));
        // The family name travels URL-encoded and is decoded as UTF-8 before comparing.
        assertEquals("周家", URLDecoder.decode(sms.getStringExtra("familyName"), "UTF-8"));
        CreatememberThreeActivity t = Robolectric.buildActivity(CreatememberThreeActivity.class, sms).setup().get();
        EditText phone = (EditText) t.findViewById(R.id.edit_phone);
        // Seven digits trip the length check, which asks for 11.
        phone.setText("1390000");
        t.findViewById(R.id.btn_complete).performClick();
        settle(200);
        assertTrue(dialogsText().contains("请输入11位手机号"));
        phone.setText(taken.phone);
        t.findViewById(R.id.btn_complete).performClick();
        settle(800);
        assertTrue(dialogsText().contains("该成员己注册，请返回并选择“完成”"));
        phone.setText("13900000002");
        t.findViewById(R.id.btn_complete).performClick();
        settle(800);
        assertTrue(dialogsText().contains("邀请码将稍后通过短信方式发送"));
    }
}
