package com.dordetia.myflight.Home;

import static org.junit.Assert.assertEquals;

import com.dordetia.myflight.Utils.Environment;
import com.dordetia.myflight.Utils.Networking.ApiClient;
import com.dordetia.myflight.Utils.Networking.ApiInterface;
import com.dordetia.myflight.Utils.object.InboxMessageEntity;
import com.dordetia.myflight.Utils.object.InboxMessageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The inbox server keeps each installation's messages apart, and what the app posts stays. */
@RunWith(RobolectricTestRunner.class)
public class InboxRulesTest {

    ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
    String member = Environment.DOMAIN_API_MEMBER() + "HkiaScheduled/userInbox/";

    @Test
    public void installationsKeepTheirOwnMessages() throws Exception {
        InboxMessageEntity first = messages("phone-a", "").getMessages().get(0);
        api.POST_DEL_MESSAGE(member + "deleteMessage", form("itemId", String.valueOf(first.getItemId()))).execute();
        api.POST_READ_ALL_MESSAGE(member + "deleteAllMessage", form("device_id", "phone-b")).execute();
        api.POST_CP_PUSH_DATA(member + "saveCpMessage", form("deviceId", "phone-b", "title", "Beacon", "content", "Gate 23 offers",
                "updateTime", "2024-05-01 10:20:30")).execute();

        assertEquals(2, messages("phone-a", "").getMessages().size());
        InboxMessageList b = messages("phone-b", "");
        assertEquals(1, b.getMessages().size());
        assertEquals("2024-05-01 10:20", b.getMessages().get(0).getLastUpdated());
        assertEquals(1, b.getUnreadCount());
        assertEquals(0, messages("phone-b", InboxMessageEntity.SPECIAL_TYPE).getMessages().size());
        assertEquals(1, messages("phone-a", InboxMessageEntity.SPECIAL_TYPE).getMessages().size());
    }

    private InboxMessageList messages(String device, String type) throws Exception {
        return api.POST_ALL_MESSAGE(member + "getMessages", form("device_id", device, "messageType", type, "lang", "en")).execute().body().getData();
    }

    private static Map<String, String> form(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
