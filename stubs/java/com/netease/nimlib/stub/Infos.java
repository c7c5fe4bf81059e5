// Stands in for the NetEase IM SDK (com.netease.nimlib), internal part: TeamService, UserService and FriendService, answered by the relay
// (/nim/team, /nim/myTeams, /nim/users, /nim/blacklist) with a short blocking request, the last answer when there is none.
package com.netease.nimlib.stub;

import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the relay on every call, where the SDK reads the locally stored team; the cache answers
 * only when the relay gives no reply.
 */
final class Infos implements TeamService, UserService, FriendService {
    private final Map<String, TeamImpl> teams = new ConcurrentHashMap<>();
    private volatile List<Team> myTeams = Collections.emptyList();
    private final Map<String, UserImpl> users = new ConcurrentHashMap<>();
    private final Map<String, Boolean> black = new ConcurrentHashMap<>();

    /** Forgets what belongs to the account that logged out. */
    void clear() {
        myTeams = Collections.emptyList();
        black.clear();
    }

    @Override
    public Team queryTeamBlock(String teamId) {
        if (teamId == null) {
            return null;
        }
        JSONObject r = Relay.ask("/nim/team", Json.obj("teamId", teamId));
        if (r == null) {
            return teams.get(teamId);
        }
        if (r.optInt("code") != 200 || r.optJSONObject("team") == null) {
            teams.remove(teamId);
            return null;
        }
        TeamImpl t = new TeamImpl(r.optJSONObject("team"));
        teams.put(teamId, t);
        return t;
    }

    @Override
    public List<Team> queryTeamListBlock() {
        String me = Core.account();
        if (me == null) {
            return new ArrayList<>();
        }
        JSONObject r = Relay.ask("/nim/myTeams", Json.obj("account", me));
        JSONArray a = r == null || r.optInt("code") != 200 ? null : r.optJSONArray("teams");
        if (a != null) {
            List<Team> list = new ArrayList<>();
            for (int i = 0; i < a.length(); i++) {
                TeamImpl t = new TeamImpl(a.optJSONObject(i));
                teams.put(t.id, t);
                list.add(t);
            }
            myTeams = list;
        }
        return new ArrayList<>(myTeams);
    }

    @Override
    public UserInfo getUserInfo(String account) {
        if (account == null) {
            return null;
        }
        UserImpl u = users.get(account);
        if (u != null) {
            return u;
        }
        JSONArray accounts = new JSONArray();
        accounts.put(account);
        // Only an account not yet cached goes to the relay; the SDK's getUserInfo reads local data
        // only and leaves fetching to fetchUserInfo.
        JSONObject r = Relay.ask("/nim/users", Json.obj("accounts", accounts));
        JSONArray a = r == null ? null : r.optJSONArray("users");
        for (int i = 0; a != null && i < a.length(); i++) {
            UserImpl x = new UserImpl(a.optJSONObject(i));
            users.put(x.account, x);
        }
        return users.get(account);
    }

    @Override
    public boolean isInBlackList(String account) {
        String me = Core.account();
        if (me == null || account == null) {
            return false;
        }
        // Asked of the relay on every call, where the SDK answers from its local blacklist; the
        // last answer is kept for when the relay does not reply.
        JSONObject r = Relay.ask("/nim/blacklist", Json.obj("account", me, "target", account));
        if (r != null && r.optInt("code") == 200) {
            black.put(account, r.optBoolean("black"));
        }
        Boolean b = black.get(account);
        return b != null && b;
    }

    private static final class TeamImpl implements Team {
        final String id;
        final String name;
        final String icon;
        final String extServer;

        TeamImpl(JSONObject o) {
            id = Json.str(o, "id");
            name = Json.str(o, "name");
            icon = Json.str(o, "icon");
            // the app's group id: given by the relay, else the team id itself
            String groupId = Json.str(o, "groupid") != null ? Json.str(o, "groupid") : id;
            extServer = Json.str(o, "extServer") != null ? Json.str(o, "extServer") : Json.obj("groupid", groupId).toString();
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getIcon() {
            return icon;
        }

        @Override
        public String getExtServer() {
            return extServer;
        }
    }

    private static final class UserImpl implements UserInfo {
        final String account;
        final String name;
        final String avatar;

        UserImpl(JSONObject o) {
            account = Json.str(o, "account");
            name = Json.str(o, "name");
            avatar = Json.str(o, "avatar");
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAvatar() {
            return avatar;
        }
    }
}
