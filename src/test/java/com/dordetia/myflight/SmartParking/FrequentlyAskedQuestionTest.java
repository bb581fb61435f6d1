/*
 * Opens FrequentlyAskedQuestionActivity and waits for its seven rows. It then checks that the
 * section header shows only on a section's first question and that tapping a question expands its
 * answer.
 */
package com.dordetia.myflight.SmartParking;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordetia.myflight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dordetia.myflight.ShopDine.ShopDineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The smart parking FAQ: questions under their sections; a question opens its answer. */
@RunWith(RobolectricTestRunner.class)
public class FrequentlyAskedQuestionTest extends ParkingTestSupport {

    @Test
    public void questionsListUnderTheirSectionsAndOpen() {
        Activity faq = Robolectric.buildActivity(FrequentlyAskedQuestionActivity.class).setup().get();
        RecyclerView list = faq.findViewById(R.id.recyclerview_frequently_asked_questions);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7);
        // Children exist only after a measure and a layout, and the 5000-pixel height lets the
        // rows be laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        View first = list.getChildAt(0);
        assertEquals(faq.getString(R.string.smart_parking_faq_booking), ((TextView) first.findViewById(R.id.tv_belong_part)).getText().toString());
        // The second row is in the same section as the first, so its header is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_belong_part).getVisibility());
        first.findViewById(R.id.rl_expend_or_collapsed).performClick();
        // After the tap the list is laid out again so that the expanded row is rebound before its
        // answer is read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        TextView answer = list.getChildAt(0).findViewById(R.id.tv_faq_answer);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("Up to two months ahead, and at least two hours before entry.", answer.getText().toString());
    }
}
