/*
 * Groups small message classes that pass requests and results between parts of the app. Each
 * carries at most two public, mutable fields set by its constructor. The classes with no fields
 * act as bare signals.
 */
package de.ixdenex.bestellapp.model;

import android.net.Uri;

import java.util.List;

public class Event {

    public static class SetActionBarTitleEvent {
        public String mTitle;

        public SetActionBarTitleEvent(String title) {
            this.mTitle = title;
        }
    }

    public static class ShowFullscreenLoadingAnimationEvent {
        public boolean enabled;

        public ShowFullscreenLoadingAnimationEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public static class GetOrderDataEvent {
        public String notice;

        public GetOrderDataEvent(String notice) {
            this.notice = notice;
        }
    }

    public static class NoNetworkAvailableEvent {
    }

    /**
     * merchantPasswordMd5 holds whatever string the constructor receives, and nothing here hashes
     * it.
     */
    public static class MerchantPasswordReceivedEvent {
        public String merchantPasswordMd5;

        public MerchantPasswordReceivedEvent(String password) {
            this.merchantPasswordMd5 = password;
        }
    }

    public static class MerchantArticlesReceivedEvent {
        public String csvFilePath;

        public MerchantArticlesReceivedEvent(String csvFilePath) {
            this.csvFilePath = csvFilePath;
        }
    }

    public static class MerchantArticlesSavedEvent {
    }

    /**
     * attachments and success are independent, and the constructor accepts any list, including
     * null, together with either flag.
     */
    public static class OrderDataReceivedEvent {
        public List<Uri> attachments;
        public boolean success;

        public OrderDataReceivedEvent(List<Uri> attachments, boolean success) {
            this.attachments = attachments;
            this.success = success;
        }
    }

    public static class RequestMiniImagesEvent {
    }
}
