/*
 * Drives the purchase-request screen and the feedback screen under Robolectric, and checks each
 * outcome three ways: the toast shown, whether the screen finishes, and what the server has
 * recorded. The tests that submit call Host.signIn() first. The logged-out case skips it and
 * expects the screen to hand off to LoginActivity.
 */
package com.dorlarix.wtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Purchase requests; and the checks on what the user types. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeedsTest {

	@Test
	public void aPurchaseRequestIsSent() throws Exception {
		Host.signIn();
		CommitNeedsActivity needs = Host.start(CommitNeedsActivity.class);
		Host.snap(needs, "CommitNeedsActivity");
		((EditText) needs.findViewById(R.id.et_needs)).setText("  五常大米 20 袋  ");
		needs.findViewById(R.id.tv_submit).performClick();
		Host.settle();
		assertEquals("提交成功", Host.toast());
		assertTrue(needs.isFinishing());
		// The padded input is stored trimmed in requirment_desc, and guest_id carries the
		// signed-in user's id 10001.
		assertEquals("五常大米 20 袋", Host.server.table("requirments").get(0).get("requirment_desc").getAsString());
		assertEquals("10001", Host.server.table("requirments").get(0).get("guest_id").getAsString());
	}

	@Test
	public void aLoggedOutUserIsSentToLoginFirst() {
		CommitNeedsActivity needs = Host.start(CommitNeedsActivity.class);
		// With no sign-in, the first intent the screen starts goes to LoginActivity.
		assertEquals(LoginActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
		assertTrue(needs.isFinishing());
	}

	@Test
	public void emptyFeedbackAndEmptyRequestsAreNotSent() throws Exception {
		Host.signIn();
		CommitNeedsActivity needs = Host.start(CommitNeedsActivity.class);
		((EditText) needs.findViewById(R.id.et_needs)).setText("   ");
		needs.findViewById(R.id.tv_submit).performClick();
		// The input of spaces counts as empty, so the screen shows its prompt and stays open.
		assertEquals("请输入您需要采购的食材", Host.toast());
		assertFalse(needs.isFinishing());
		FeedbackToUsActivity feedback = Host.start(FeedbackToUsActivity.class);
		feedback.findViewById(R.id.btn_ok).performClick();
		Host.settle();
		assertEquals("建议不能为空，请填写!", Host.toast());
		// Both empty checks stop before any request: the server has no addRequirmentGoods or
		// addFeedback call on record.
		assertNull(Host.server.last("addRequirmentGoods"));
		assertNull(Host.server.last("addFeedback"));
	}
}
