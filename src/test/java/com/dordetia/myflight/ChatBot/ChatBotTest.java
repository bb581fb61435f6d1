/*
 * Opens ChatBotFragment in MainActivity, types into its MessageInput and presses Send, then waits
 * for the bot's answers by laying out the chat and searching its text views. Every test starts on
 * Stub's clock with both storage permissions granted, and RxJava's plugins are reset afterwards.
 * Past messages are kept by ChatBotHistoryMsgSQLiteHelper and replayed when the chat opens again,
 * so some tests seed or clear that store directly. The last test binds the card view holders
 * directly, with no fragment.
 */
package com.dordetia.myflight.ChatBot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dordetia.myflight.Base.MainActivity;
import com.dordetia.myflight.Base.SplashActivity;
import com.dordetia.myflight.Member.Stub;
import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.object.ChatBot.Message;
import com.dordetia.myflight.Utils.object.ChatBot.User;
import com.dordetia.myflight.Utils.object.ChatBot.ViewHolder.CustomIncomingFlightTemplateMessageViewHolder;
import com.dordetia.myflight.Utils.object.ChatBot.ViewHolder.CustomIncomingGenericTemplateMessageViewHolder;
import com.stfalcon.chatkit.commons.models.ChatBotRespondObject;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

/** The chat bot: what the user types (or says) gets the bot's text, button, flight and generic answers, kept as history. */
@RunWith(RobolectricTestRunner.class)
public class ChatBotTest {

    MainActivity main;
    ChatBotFragment chat;

    @Before
    public void setUp() {
        Stub.useClock();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Clears any RxJava plugin hooks set during the test, so they do not carry into the next
        // test's schedulers.
        RxJavaPlugins.reset();
    }

    /**
     * Each call builds a new MainActivity and chat fragment, so a second call in a test sees only
     * what the history store replays.
     */
    void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        chat = new ChatBotFragment();
        main.addFragment(chat);
        Stub.await(() -> chat.getView() != null);
    }

    /** Lays the chat out and finds the view showing the text (in the bubbles, the cards and their buttons). */
    View find(String text) {
        View root = chat.getView();
        // The chat is measured and laid out at 1080 by 6000 pixels, so its rows get views to
        // search; at that height many messages fit without scrolling.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        List<View> found = new ArrayList<>();
        collect(root, text, found);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Searches depth first and stops at any matching TextView. A Button is a TextView, so a
     * button's label is found too. Text inside a non-matching TextView's own children is not
     * searched.
     */
    static void collect(View view, String text, List<View> found) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /**
     * Send is found by its visible text, so the first view in tree order containing "Send" is the
     * one clicked.
     */
    void send(String text) {
        MessageInput input = chat.getView().findViewById(R.id.input);
        input.getInputEditText().setText(text);
        View send = find("Send");
        send.performClick();
    }

    /**
     * The greeting arrives on Stub's clock, with the quick-reply bar shown. Each later question
     * brings one kind of answer: a flight card whose button opens a link through SplashActivity, a
     * button answer that opens the express link, and dining cards with "Show on map".
     */
    @Test
    public void conversationShowsEachKindOfAnswerAndOpensItsLinks() {
        open();
        Stub.awaitAdvancing(() -> find("Hello! I'm the airport's chat bot") != null);
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.sv_replies).getVisibility());

        send("Where is CX 251?");
        Stub.await(() -> find("CX 251 London") != null);
        assertTrue(find("Where is CX 251?") != null);
        Stub.tap(find("Flight details"));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), link.getComponent().getClassName());
        assertTrue(link.getDataString().startsWith("hkgmyflight://flightDetailChatbot?flightNo=CX%20251&flightId=G"));

        send("taxi please");
        Stub.await(() -> find("Airport Express") != null);
        Stub.tap(find("Airport Express"));
        assertEquals("hkgmyflight://localSportAel#fromChatbot", shadowOf(main).getNextStartedActivity().getDataString());

        send("I want to eat");
        Stub.await(() -> find("Dragon Noodle Bar") != null);
        assertTrue(find("Show on map") != null);
    }

    /**
     * Reopening the chat replays both the user's "contact" and the bot's "Call us" from history.
     * The mic starts a speech recognizer, and its first result fills the input box.
     */
    @Test
    public void historyIsReplayedAndSpeechFillsTheInput() {
        open();
        Stub.awaitAdvancing(() -> find("Hello! I'm the airport's chat bot") != null);
        send("contact");
        Stub.await(() -> find("Call us") != null);

        open();
        Stub.awaitAdvancing(() -> find("Call us") != null && find("contact") != null);

        chat.onMicInput();
        Intent speech = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        ArrayList<String> said = new ArrayList<>();
        said.add("flight status");
        shadowOf(main).receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
        assertEquals("flight status", ((MessageInput) chat.getView().findViewById(R.id.input)).getInputEditText().getText().toString());
    }

    /**
     * A stored picture answer (type 2) with an empty name still replays as one message.
     */
    @Test
    public void aStoredPictureAnswerWithoutATitleIsReplayed() {
        ChatBotHistoryMsgSQLiteHelper history = ChatBotHistoryMsgSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
        history.deleteMsg();
        history.insertMsg(String.valueOf(System.currentTimeMillis()),
                "{\"Responds\": [{\"Respond_Type\": 2, \"URL\": \"http://localhost/a.png\", \"Image_Shape\": 1, \"Name\": \"\"}]}", "1");
        open();
        Stub.awaitAdvancing(() -> chat.mMessagesAdapter.getItemCount() == 1);
        history.deleteMsg();
    }

    /**
     * Covers the chat, waits until its view is gone, then goes back. After two seconds of advanced
     * time the message count must match the count from before, so no message is added a second
     * time.
     */
    @Test
    public void backOnTheChatShowsEachMessageOnce() {
        ChatBotHistoryMsgSQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).deleteMsg();
        open();
        Stub.awaitAdvancing(() -> find("Hello! I'm the airport's chat bot") != null);
        send("contact");
        Stub.await(() -> find("Call us") != null);
        int shown = chat.mMessagesAdapter.getItemCount();
        main.addFragment(new android.support.v4.app.Fragment());
        Stub.await(() -> chat.getView() == null || !chat.getView().isAttachedToWindow());
        main.onBackPressed();
        long until = System.currentTimeMillis() + 2000;
        Stub.awaitAdvancing(() -> System.currentTimeMillis() > until);
        assertEquals(shown, chat.mMessagesAdapter.getItemCount());
    }

    /**
     * A URL inside a button answer's text (type 7) becomes one link span.
     */
    @Test
    public void aLinkInAButtonAnswersTextIsTappable() {
        ChatBotHistoryMsgSQLiteHelper history = ChatBotHistoryMsgSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
        history.deleteMsg();
        history.insertMsg(String.valueOf(System.currentTimeMillis()),
                "{\"Responds\": [{\"Respond_Type\": 7, \"Text\": \"See https://www.airport.example for more.\", \"Buttons\": []}]}", "1");
        open();
        Stub.awaitAdvancing(() -> find("See https://www.airport.example") != null);
        assertEquals(1, ((TextView) find("See https://www.airport.example")).getUrls().length);
        history.deleteMsg();
    }

    /**
     * Both card holders inflate the same layout. Each is bound first to a message with one card,
     * then to a type-5 message with no cards, and must clear the old card from sv_generic instead
     * of keeping it.
     */
    @Test
    public void aReusedCardHolderBoundToNoCardsShowsNoneOfTheOldOnes() {
        ChatBotRespondObject.RespondsBean.ElementsBean card = new ChatBotRespondObject.RespondsBean.ElementsBean();
        card.setTitle("Dragon Noodle Bar");
        Message cards = new Message("", "1", new User("1"), null, 5);
        cards.setElementsBeans(Collections.singletonList(card));
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        for (MessageHolders.BaseMessageViewHolder<Message> holder : Arrays.asList(
                new CustomIncomingGenericTemplateMessageViewHolder(inflater.inflate(R.layout.list_incoming_image_template_message, null)),
                new CustomIncomingFlightTemplateMessageViewHolder(inflater.inflate(R.layout.list_incoming_image_template_message, null)))) {
            holder.onBind(cards);
            holder.onBind(new Message("", "2", new User("1"), null, 5));
            assertEquals(0, ((ViewGroup) holder.itemView.findViewById(R.id.sv_generic)).getChildCount());
        }
    }
}
