/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders: builders of the
 * fields of timing and event hits, under the measurement protocol's parameter names.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Each builder puts its hit type in the map when constructed and each setter under a measurement
 * protocol name; build returns a copy. Unlike the library's builders, these offer only the setters
 * shown.
 */
public class HitBuilders {

    public static class TimingBuilder {
        private final Map<String, String> mFields = new HashMap<String, String>();

        public TimingBuilder() {
            mFields.put("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            mFields.put("&utc", category);
            return this;
        }

        public TimingBuilder setValue(long value) {
            mFields.put("&utt", Long.toString(value));
            return this;
        }

        public TimingBuilder setVariable(String variable) {
            mFields.put("&utv", variable);
            return this;
        }

        public TimingBuilder setLabel(String label) {
            mFields.put("&utl", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mFields);
        }
    }

    public static class EventBuilder {
        private final Map<String, String> mFields = new HashMap<String, String>();

        public EventBuilder() {
            mFields.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            mFields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mFields.put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            mFields.put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mFields);
        }
    }
}
