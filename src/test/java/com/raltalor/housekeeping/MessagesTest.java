/*
 * Drives the message centre end to end under Robolectric against the test backend. Each test logs
 * a user in, adds messages through backend.accounts and opens the personal-centre tab of
 * MainActivity. It then builds InformCenterActivity and InformDetailsActivity from the intents
 * each screen started, and checks the list rows, the details and the backend's unread count after
 * every action. The first test follows reading, marking read and deleting until the tab's unread
 * flag hides. The second checks that a tick stays on its message when the list scrolls and reuses
 * its row views. waitFor and advance come from BackendTestBase and let asynchronous loads settle
 * before each assertion.
 */
package com.raltalor.housekeeping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalor.housekeeping.model.MessageInfo;
import com.raltalor.housekeeping.ui.InformCenterActivity;
import com.raltalor.housekeeping.ui.InformDetailsActivity;
import com.raltalor.housekeeping.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job J25: messages from the personal centre. */
public class MessagesTest extends BackendTestBase {
    /**
     * Every message added on top of the seeded one comes after it, so in the newest-first list the
     * seeded message is always last.
     */
    private static final String SEEDED = "13800138000"; // seed.json: the welcome message waits unread

    /**
     * Reads the adapter's item at the position, which is where the list keeps its newest-first
     * order; the row does not need to be on screen.
     */
    private static String title(ListView list, int position) {
        return ((MessageInfo) list.getItemAtPosition(position)).title;
    }

    /** Ticks the row's box, as a user does in selection mode. */
    private static void tick(ListView list, int position) {
        // Rows only exist as child views after layout, so the click below needs this first.
        advance(100); // lays the rows out
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible one; position 2 with row 0 at the top is child 2. A row scrolled out of
        // view has no child here.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.msg_check).performClick();
    }

    @Test
    public void messagesAreReadAndDeletedAndTheUnreadFlagFollows() {
        login(SEEDED);
        // The backend id is needed both to add messages and to read the unread count the app
        // reports to.
        int userId = backend.users.byMobile(SEEDED).id;
        backend.accounts.addMessage(userId, "订单支付成功", "订单<b>A1</b>已支付。");
        backend.accounts.addMessage(userId, "充值成功", "您已充值100元。");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        // Tab 3 opens the personal centre, which shows the unread flag and the entry to the
        // messages.
        main.mTabHost.getTabWidget().getChildAt(3).performClick();
        // The flag view may not be inflated until the tab's content loads, so it is null-checked
        // before its visibility is read; the seeded and the two added messages are all unread
        // here.
        waitFor("unread flag", () -> main.findViewById(R.id.iv_new_msg) != null
                && main.findViewById(R.id.iv_new_msg).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.personal_message_container).performClick();
        Intent toList = shadowOf(main).getNextStartedActivity();
        InformCenterActivity inform = Robolectric.buildActivity(InformCenterActivity.class, toList).setup().get();
        ListView list = inform.findViewById(android.R.id.list);
        // Three rows: the seeded welcome plus the two added ones.
        waitFor("messages", () -> list.getCount() == 3);
        assertEquals("充值成功", title(list, 0)); // newest first
        assertEquals("欢迎使用", title(list, 2));

        // Opening a message shows its details and reports it read.
        shadowOf(list).performItemClick(1);
        Intent toDetails = shadowOf(inform).getNextStartedActivity();
        InformDetailsActivity details = Robolectric.buildActivity(InformDetailsActivity.class, toDetails).setup().get();
        assertEquals("订单支付成功", ((TextView) details.findViewById(R.id.title_tv)).getText().toString());
        // The markup in the stored content is rendered, not shown as tags, so the details show
        // plain text.
        assertEquals("订单A1已支付。", ((TextView) details.findViewById(R.id.content_detail_tv)).getText().toString());
        // Opening the details reports the message read, taking the unread count from 3 to 2.
        waitFor("read", () -> backend.accounts.unread(userId) == 2);

        // Selection mode: nothing ticked is refused; then mark one read, then delete one.
        View select = inform.findViewById(R.id.title_right);
        select.performClick();
        // With nothing ticked, delete only shows the error toast and leaves selection mode open.
        inform.findViewById(R.id.msg_del_btn).performClick();
        assertEquals(inform.getString(R.string.msg_error_select), ShadowToast.getTextOfLatestToast());
        // Row 0 (the newest message, still unread) is marked read, leaving only the seeded message
        // unread, so the count goes from 2 to 1.
        tick(list, 0);
        inform.findViewById(R.id.msg_read_btn).performClick();
        waitFor("marked read", () -> backend.accounts.unread(userId) == 1);
        // Selection mode closes after an action, so the next selection has to be opened again.
        waitFor("selection closed", () -> inform.findViewById(R.id.msg_btn_container).getVisibility() == View.GONE);

        select.performClick();
        // Position 2 is the seeded message, the last unread one, so deleting it takes the list to
        // 2 rows and the unread count to 0.
        tick(list, 2);
        inform.findViewById(R.id.msg_del_btn).performClick();
        waitFor("deleted", () -> list.getCount() == 2);
        assertEquals("充值成功", title(list, 0));
        assertEquals("订单支付成功", title(list, 1));
        assertEquals(0, backend.accounts.unread(userId));

        // Pausing and resuming makes MainActivity check the unread state again; without it the
        // flag would keep its old visibility.
        mainController.pause().resume();
        waitFor("no unread flag", () -> main.findViewById(R.id.iv_new_msg).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aTickStaysWithItsMessageWhenTheListScrolls() {
        login(SEEDED);
        int userId = backend.users.byMobile(SEEDED).id;
        // 18 added plus the seeded message gives 19, few enough for the first load to bring them
        // all without paging.
        for (int i = 1; i <= 18; i++) { // 19 with the welcome, one page
            backend.accounts.addMessage(userId, "消息" + i, "内容" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mTabHost.getTabWidget().getChildAt(3).performClick();
        waitFor("personal centre", () -> main.findViewById(R.id.personal_message_container) != null);
        main.findViewById(R.id.personal_message_container).performClick();
        InformCenterActivity inform = Robolectric.buildActivity(InformCenterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = inform.findViewById(android.R.id.list);
        waitFor("messages", () -> list.getCount() == 19);

        inform.findViewById(R.id.title_right).performClick();
        tick(list, 0);
        // Scrolling to the last row reuses row views for other messages. If the tick were kept on
        // the view rather than on its message, the delete below would remove a different one.
        list.setSelection(18); // down to the oldest: the rows are reused
        advance(100);
        inform.findViewById(R.id.msg_del_btn).performClick();
        // All 19 start unread, so deleting the one ticked message takes the count to 18.
        waitFor("deleted", () -> backend.accounts.unread(userId) < 19);
        assertEquals(18, backend.accounts.unread(userId));
        waitFor("list reloaded", () -> list.getCount() < 19);
        // The newest row is now the second-newest message, which shows that the ticked row 0 was
        // the one deleted.
        assertEquals("消息17", title(list, 0));
    }
}
