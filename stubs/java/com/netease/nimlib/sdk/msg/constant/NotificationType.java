// Stands in for the NetEase IM SDK (com.netease.nimlib): the kind of a team notification (undefined = a kind not listed).
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    undefined, InviteMember, KickMember, LeaveTeam, DismissTeam, PassTeamApply, TransferOwner,
    AddTeamManager, RemoveTeamManager, AcceptInvite, MuteTeamMember, UpdateTeam
}
