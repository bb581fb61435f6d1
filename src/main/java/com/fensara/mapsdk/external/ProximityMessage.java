package com.fensara.mapsdk.external;

import com.fensara.mapsdk.cms.model.PromotionMessage;
import com.fensara.mapsdk.cms.model.Promotions;
import com.fensara.mapsdk.utils.MapUtils;

/**
 * The text of a proximity promotion, read per language (1 English, 2 Traditional Chinese, 3
 * Simplified Chinese, 4 Japanese, 5 Korean). The title is the promotion's message; the message
 * and action URL come from its first promotion message.
 */
public class ProximityMessage {
    private final Promotions promotion;

    public ProximityMessage(Promotions promotion) {
        this.promotion = promotion;
    }

    private PromotionMessage first() {
        if (promotion.getPromotionMessages() == null || promotion.getPromotionMessages().isEmpty()) {
            return null;
        }
        return promotion.getPromotionMessages().get(0);
    }

    public String getTitle(int language) {
        return MapUtils.getLocalizedText(promotion.getMessage(), language);
    }

    public String getMessage(int language) {
        PromotionMessage message = first();
        return message == null ? "" : MapUtils.getLocalizedText(message.getMessages(), language);
    }

    public String getActionUrl(int language) {
        PromotionMessage message = first();
        return message == null ? "" : MapUtils.getLocalizedText(message.getActionUrls(), language);
    }
}
