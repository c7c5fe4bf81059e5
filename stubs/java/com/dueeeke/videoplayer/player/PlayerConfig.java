/*
 * Stand-in for the dueeeke video player: playback options (cache while playing, looping). The
 * stand-in view plays nothing, so they have no effect.
 */
package com.dueeeke.videoplayer.player;

public class PlayerConfig {

    public static class Builder {

        public Builder enableCache() {
            return this;
        }

        public Builder setLooping() {
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig();
        }
    }
}
