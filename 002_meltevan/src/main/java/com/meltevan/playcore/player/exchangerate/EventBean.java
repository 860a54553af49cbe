/*
 * Carries a list of rate rows, and optionally a key, from RateBiz to ExchangeRatePlayer over
 * EventBus; RateBiz uses the one-argument constructor, so key stays null.
 */
package com.meltevan.playcore.player.exchangerate;

import com.meltevan.playcore.player.exchangerate.infos.RateInfo;

import java.util.List;

public class EventBean {

    public static class RateListEvent {
        public List<RateInfo> rateInfos;

        public String key;
        public RateListEvent(List<RateInfo> RateInfos, String key) {
            this.rateInfos = RateInfos;
            this.key = key;
        }
        public RateListEvent(List<RateInfo> RateInfos) {
            this.rateInfos = RateInfos;
        }
    }
}
