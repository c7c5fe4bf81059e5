// Stands in for the NetEase IM SDK (com.netease.nimlib): a team (one of the app's groups).
package com.netease.nimlib.sdk.team.model;

public interface Team {
    String getId();

    String getName();

    String getIcon();

    /** JSON the app's server keeps with the team: {"groupid":"<the app's group id>"}. */
    String getExtServer();
}
