// Stands in for the NetEase IM SDK (com.netease.nimlib): teams (the app's groups), answered by the relay (/nim/team, /nim/myTeams).
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.team.model.Team;

import java.util.List;

public interface TeamService {
    /** The team, or null when the relay does not know it (short blocking request, cached answer on failure). */
    Team queryTeamBlock(String teamId);

    /** The teams of the logged-in account (short blocking request, cached answer on failure). */
    List<Team> queryTeamListBlock();
}
