/*
 * Stand-in for the Qualerex (CloudRoom) video meeting server that the native video SDK connects
 * to: it checks logins against its account list, keeps the service queues with their waiting
 * customers, lets an agent serve the first customer of a queue (meeting created, customer called),
 * keeps the calls and the meetings with each member's microphone, cameras and last video frame.
 *
 * The vendor's server can't be had. This one lives in memory in the same process; the SDK's
 * native side (PbVideoEngine, behind the Robolectric shadows) reaches it by the address the app
 * sets with QualerexVideoSDK.setServerAddr. Start it with
 *     PbVideoMeetingServer.start("127.0.0.1:2727", "stubs/qualerex-meeting.conf");
 * The conf file lists, one a line ("#" starts a comment):
 *     account=authAcnt:password    an SDK account; the client sends the password as its MD5
 *     queue=queID:name             a service queue (the app joins "JGID_yyb" or "JGID")
 *     agent=agentID:queID          an agent serving that queue
 * The agent's side of a call is driven through agentServe, agentHangup and agentSendVideoFrame.
 */
package com.qualerex.shadows;

import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.LoginDat;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.UsrVideoInfo;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the whole meeting service in memory in this process instead of a remote server: start
 * reads the accounts, queues and agents from the conf file and registers the server under its
 * address in a static map, where the SDK side finds it through at. A login passes when the MD5 hex
 * of the account's password matches, ignoring case, and a second login of the same user ID sends
 * the earlier engine a kick-out line-off. Customers wait in insertion order; agentServe takes the
 * first, makes a meeting with a random six-digit password (100000 to 999999) holding the agent
 * with microphone open and camera running, and calls the customer in. Events reach clients by
 * direct calls on their PbVideoEngine; the public agent methods take PbVideoEngine.LOCK and call
 * PbVideoEngine.flush after letting it go. Ending a call makes the agent leave its meeting, and a
 * meeting is dropped once its last member leaves.
 */
public class PbVideoMeetingServer {

    /** The one camera an agent's desk has. */
    public static final short AGENT_VIDEO_ID = 1;

    private static final Map<String, PbVideoMeetingServer> running = new HashMap<>();

    private final String address;
    private final Map<String, String> accounts = new HashMap<>();
    private final LinkedHashMap<Integer, Queue> queues = new LinkedHashMap<>();
    private final Map<String, Integer> agentQueues = new HashMap<>();
    /** Logged-in users and the SDK each one is connected through. */
    private final Map<String, PbVideoEngine> clients = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final Map<Integer, Meeting> meetings = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastMeetingID = 0;
    private int lastCallNo = 0;

    private static class Queue {
        final int id;
        final String name;
        final List<String> agents = new ArrayList<>();
        /** userID to the time (ms) it joined, in queue order */
        final LinkedHashMap<String, Long> waiting = new LinkedHashMap<>();

        Queue(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static class Call {
        final String callID;
        final String agentID;
        final String userID;
        final int meetingID;
        boolean accepted;
        String customerParam = "";

        Call(String callID, String agentID, String userID, int meetingID) {
            this.callID = callID;
            this.agentID = agentID;
            this.userID = userID;
            this.meetingID = meetingID;
        }
    }

    private static class Member {
        final String userID;
        /** null for an agent, who is not connected through an SDK of this process */
        final PbVideoEngine engine;
        ASTATUS audio = ASTATUS.ACLOSE;
        VSTATUS video;
        short defVideo;
        final List<UsrVideoInfo> cameras;
        final Map<Short, RawFrame> frames = new HashMap<>();

        Member(String userID, PbVideoEngine engine, List<UsrVideoInfo> cameras) {
            this.userID = userID;
            this.engine = engine;
            this.cameras = cameras;
            this.video = cameras.isEmpty() ? VSTATUS.VNULL : VSTATUS.VCLOSE;
            this.defVideo = cameras.isEmpty() ? 0 : cameras.get(0).videoID;
        }
    }

    private static class Meeting {
        final int id;
        final String pswd;
        final LinkedHashMap<String, Member> members = new LinkedHashMap<>();

        Meeting(int id, String pswd) {
            this.id = id;
            this.pswd = pswd;
        }
    }

    private PbVideoMeetingServer(String address) {
        this.address = address;
    }

    /**
     * Starts a server at the address, with the accounts, queues and agents of the conf file.
     */
    public static PbVideoMeetingServer start(String address, String confPath) throws IOException {
        PbVideoMeetingServer server = new PbVideoMeetingServer(address);
        for (String line : Files.readAllLines(Paths.get(confPath), StandardCharsets.UTF_8)) {
            line = line.trim();
            int eq = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || eq < 0) {
                continue;
            }
            String key = line.substring(0, eq).trim();
            String[] v = line.substring(eq + 1).trim().split(":", 2);
            if (v.length < 2) {
                throw new IOException("bad line in " + confPath + ": " + line);
            }
            if ("account".equals(key)) {
                server.accounts.put(v[0], v[1]);
            } else if ("queue".equals(key)) {
                int id = Integer.parseInt(v[0]);
                server.queues.put(id, new Queue(id, v[1]));
            } else if ("agent".equals(key)) {
                Queue q = server.queues.get(Integer.parseInt(v[1]));
                if (q == null) {
                    throw new IOException("agent " + v[0] + " serves unknown queue " + v[1]);
                }
                q.agents.add(v[0]);
                server.agentQueues.put(v[0], q.id);
            }
        }
        synchronized (PbVideoEngine.LOCK) {
            if (running.containsKey(address)) {
                throw new IOException("a meeting server already runs at " + address);
            }
            running.put(address, server);
        }
        return server;
    }

    /** The server running at the address, or null. */
    static PbVideoMeetingServer at(String address) {
        return running.get(address);
    }

    /** Stops the server: every connected SDK loses its line. */
    public void stop() {
        synchronized (PbVideoEngine.LOCK) {
            running.remove(address);
            for (PbVideoEngine engine : new ArrayList<>(clients.values())) {
                engine.lineOff(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_CONNECTIONLOST);
            }
            clients.clear();
            calls.clear();
            meetings.clear();
            for (Queue q : queues.values()) {
                q.waiting.clear();
            }
        }
        PbVideoEngine.flush();
    }

    // ---- login -------------------------------------------------------------------------------

    CRVIDEOSDK_ERR_DEF login(PbVideoEngine engine, LoginDat ld) {
        String pswd = ld.authAcnt == null ? null : accounts.get(ld.authAcnt);
        if (pswd == null || ld.authPswd == null || !md5(pswd).equalsIgnoreCase(ld.authPswd)) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_AUTHERROR;
        }
        if (ld.privAcnt == null || ld.privAcnt.isEmpty()) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ERR_DATA;
        }
        PbVideoEngine old = clients.put(ld.privAcnt, engine);
        if (old != null && old != engine) {
            old.lineOff(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_USER_BEEN_KICKOUT);
        }
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    /** The user leaves its queue, its calls end and it leaves its meetings. */
    void logout(String userID) {
        clients.remove(userID);
        Queue q = queueOf(userID);
        if (q != null) {
            q.waiting.remove(userID);
            notifyPositions(q);
        }
        for (Call call : new ArrayList<>(calls.values())) {
            if (call.userID.equals(userID)) {
                endCall(call);
            }
        }
        for (Meeting m : new ArrayList<>(meetings.values())) {
            if (m.members.containsKey(userID)) {
                exitMeeting(m.id, userID);
            }
        }
    }

    // ---- queues ------------------------------------------------------------------------------

    ArrayList<QueueInfo> queueInfos() {
        ArrayList<QueueInfo> list = new ArrayList<>();
        for (Queue q : queues.values()) {
            QueueInfo info = new QueueInfo();
            info.queID = q.id;
            info.name = q.name;
            list.add(info);
        }
        return list;
    }

    CRVIDEOSDK_ERR_DEF startQueuing(String userID, int queID) {
        Queue q = queues.get(queID);
        if (q == null) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_ID_INVALID;
        }
        if (q.agents.isEmpty()) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_SERVICE_NOT_START;
        }
        Queue current = queueOf(userID);
        if (current == q) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        }
        if (current != null) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ALREADY_OTHERQUE;
        }
        q.waiting.put(userID, System.currentTimeMillis());
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    CRVIDEOSDK_ERR_DEF stopQueuing(String userID) {
        Queue q = queueOf(userID);
        if (q == null) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_NOUSER;
        }
        q.waiting.remove(userID);
        notifyPositions(q);
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    /** Queue, position (from 1) and seconds waited; queID 0 when the user is not queuing. */
    QueuingInfo queuingInfo(String userID) {
        QueuingInfo info = new QueuingInfo();
        Queue q = queueOf(userID);
        if (q != null) {
            info.queID = q.id;
            int pos = 1;
            for (Map.Entry<String, Long> e : q.waiting.entrySet()) {
                if (e.getKey().equals(userID)) {
                    info.position = pos;
                    info.queuingTime = (int) ((System.currentTimeMillis() - e.getValue()) / 1000);
                    break;
                }
                pos++;
            }
        }
        return info;
    }

    /** The user's accepted call; meetingID 0 when there is none. */
    VideoSessionInfo sessionInfo(String userID) {
        VideoSessionInfo info = new VideoSessionInfo();
        for (Call call : calls.values()) {
            if (call.accepted && call.userID.equals(userID)) {
                info.callID = call.callID;
                info.peerID = call.agentID;
                info.meetingID = call.meetingID;
            }
        }
        return info;
    }

    private Queue queueOf(String userID) {
        for (Queue q : queues.values()) {
            if (q.waiting.containsKey(userID)) {
                return q;
            }
        }
        return null;
    }

    /** Tells everyone still waiting in the queue their new position. */
    private void notifyPositions(Queue q) {
        for (String userID : q.waiting.keySet()) {
            PbVideoEngine engine = clients.get(userID);
            if (engine != null) {
                engine.queuingInfoChanged(queuingInfo(userID));
            }
        }
    }

    // ---- the agent's side --------------------------------------------------------------------

    /**
     * The agent takes the first customer waiting in its queue: a meeting is created with the
     * agent in it (microphone and camera open) and the customer is called into it.
     *
     * @return the call ID, or null when nobody is waiting
     */
    public String agentServe(String agentID) {
        String callID = null;
        synchronized (PbVideoEngine.LOCK) {
            Integer queID = agentQueues.get(agentID);
            if (queID == null) {
                throw new IllegalArgumentException("no such agent: " + agentID);
            }
            if (callOfAgent(agentID) != null) {
                throw new IllegalStateException(agentID + " is already in a call");
            }
            Queue q = queues.get(queID);
            Iterator<String> it = q.waiting.keySet().iterator();
            if (it.hasNext()) {
                String userID = it.next();
                it.remove();
                notifyPositions(q);

                Meeting m = new Meeting(++lastMeetingID, String.valueOf(100000 + random.nextInt(900000)));
                UsrVideoInfo camera = new UsrVideoInfo();
                camera.userId = agentID;
                camera.videoID = AGENT_VIDEO_ID;
                camera.videoName = "CAMERA";
                camera.videoDevPath = "";
                ArrayList<UsrVideoInfo> cameras = new ArrayList<>();
                cameras.add(camera);
                Member agent = new Member(agentID, null, cameras);
                agent.audio = ASTATUS.AOPEN;
                agent.video = VSTATUS.VOPENING;
                m.members.put(agentID, agent);
                meetings.put(m.id, m);

                callID = "call" + (++lastCallNo);
                calls.put(callID, new Call(callID, agentID, userID, m.id));
                MeetInfo meetInfo = new MeetInfo();
                meetInfo.ID = m.id;
                meetInfo.pswd = m.pswd;
                PbVideoEngine engine = clients.get(userID);
                if (engine != null) {
                    engine.callIn(callID, meetInfo, agentID, "");
                }
            }
        }
        PbVideoEngine.flush();
        return callID;
    }

    /** What the customer sent when accepting the agent's call ("" before it accepted). */
    public String agentCallParam(String agentID) {
        synchronized (PbVideoEngine.LOCK) {
            Call call = callOfAgent(agentID);
            return call == null ? "" : call.customerParam;
        }
    }

    /** The agent ends its call: the customer is told, and the agent leaves the meeting. */
    public void agentHangup(String agentID) {
        synchronized (PbVideoEngine.LOCK) {
            Call call = callOfAgent(agentID);
            if (call == null) {
                return;
            }
            PbVideoEngine engine = clients.get(call.userID);
            if (engine != null) {
                engine.callHungup(call.callID, "");
            }
            endCall(call);
        }
        PbVideoEngine.flush();
    }

    /**
     * A frame (YUV420P, width*height*3/2 bytes) from the agent's camera; the members watching
     * that video are told it is there.
     */
    public void agentSendVideoFrame(String agentID, int width, int height, byte[] yuv) {
        if (yuv == null || yuv.length != width * height * 3 / 2) {
            throw new IllegalArgumentException("a YUV420P frame of " + width + "x" + height + " has "
                    + (width * height * 3 / 2) + " bytes");
        }
        synchronized (PbVideoEngine.LOCK) {
            Call call = callOfAgent(agentID);
            Meeting m = call == null ? null : meetings.get(call.meetingID);
            Member agent = m == null ? null : m.members.get(agentID);
            if (agent == null || agent.video != VSTATUS.VOPENING) {
                return;
            }
            RawFrame frame = new RawFrame();
            frame.fmt = VIDEO_FORMAT.VFMT_YUV420P;
            frame.frameWidth = width;
            frame.frameHeight = height;
            frame.dat = yuv.clone();
            frame.frmTime = (int) System.currentTimeMillis();
            agent.frames.put(AGENT_VIDEO_ID, frame);
            UsrVideoId id = new UsrVideoId();
            id.userId = agentID;
            id.videoID = AGENT_VIDEO_ID;
            for (Member member : m.members.values()) {
                if (member.engine != null) {
                    member.engine.videoData(id, frame.frmTime);
                }
            }
        }
        PbVideoEngine.flush();
    }

    private Call callOfAgent(String agentID) {
        for (Call call : calls.values()) {
            if (call.agentID.equals(agentID)) {
                return call;
            }
        }
        return null;
    }

    // ---- the customer's side of a call ---------------------------------------------------------

    CRVIDEOSDK_ERR_DEF acceptCall(String userID, String callID, String param) {
        Call call = callID == null ? null : calls.get(callID);
        if (call == null || !call.userID.equals(userID) || call.accepted) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_INVALID_CALLID;
        }
        call.accepted = true;
        call.customerParam = param == null ? "" : param;
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    CRVIDEOSDK_ERR_DEF rejectCall(String userID, String callID) {
        Call call = callID == null ? null : calls.get(callID);
        if (call == null || !call.userID.equals(userID) || call.accepted) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_INVALID_CALLID;
        }
        endCall(call);
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    CRVIDEOSDK_ERR_DEF hangupCall(String userID, String callID) {
        Call call = callID == null ? null : calls.get(callID);
        if (call == null || !call.userID.equals(userID)) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_INVALID_CALLID;
        }
        endCall(call);
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    /** The call is dropped and its agent leaves the meeting. */
    private void endCall(Call call) {
        calls.remove(call.callID);
        if (meetings.containsKey(call.meetingID)) {
            exitMeeting(call.meetingID, call.agentID);
        }
    }

    // ---- meetings ------------------------------------------------------------------------------

    CRVIDEOSDK_ERR_DEF enterMeeting(PbVideoEngine engine, int meetID, String pswd, String userID,
                                    List<UsrVideoInfo> cameras) {
        Meeting m = meetings.get(meetID);
        if (m == null) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETNOTEXIST;
        }
        if (!m.pswd.equals(pswd)) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETPARAM_ERR;
        }
        if (userID == null || userID.isEmpty()) {
            return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_ERR_DATA;
        }
        m.members.put(userID, new Member(userID, engine, cameras));
        for (Member other : m.members.values()) {
            if (other.engine != null && !other.userID.equals(userID)) {
                other.engine.userEnterMeeting(userID);
            }
        }
        return CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
    }

    void exitMeeting(int meetID, String userID) {
        Meeting m = meetings.get(meetID);
        if (m == null || m.members.remove(userID) == null) {
            return;
        }
        for (Member other : m.members.values()) {
            if (other.engine != null) {
                other.engine.userLeftMeeting(userID);
            }
        }
        if (m.members.isEmpty()) {
            meetings.remove(meetID);
        }
    }

    private Member member(int meetID, String userID) {
        Meeting m = meetings.get(meetID);
        return m == null || userID == null ? null : m.members.get(userID);
    }

    ASTATUS audioStatus(int meetID, String userID) {
        Member member = member(meetID, userID);
        return member == null ? ASTATUS.AUNKNOWN : member.audio;
    }

    VSTATUS videoStatus(int meetID, String userID) {
        Member member = member(meetID, userID);
        return member == null ? VSTATUS.VUNKNOWN : member.video;
    }

    /** Opens or closes a member's microphone; every member is told of the change. */
    void setAudio(int meetID, String userID, boolean open) {
        Member member = member(meetID, userID);
        ASTATUS next = open ? ASTATUS.AOPEN : ASTATUS.ACLOSE;
        if (member == null || member.audio == next) {
            return;
        }
        ASTATUS old = member.audio;
        member.audio = next;
        for (Member m : meetings.get(meetID).members.values()) {
            if (m.engine != null) {
                m.engine.audioStatusChanged(userID, old, next);
            }
        }
    }

    /**
     * Opens a member's camera (VOPEN while starting, then VOPENING once it runs) or closes it;
     * every member is told of each change. A member without a camera can't open one.
     *
     * @return false when there is no camera to open
     */
    boolean setVideo(int meetID, String userID, boolean open) {
        Member member = member(meetID, userID);
        if (member == null || member.cameras.isEmpty()) {
            return false;
        }
        VSTATUS[] steps = open ? new VSTATUS[]{VSTATUS.VOPEN, VSTATUS.VOPENING}
                : new VSTATUS[]{VSTATUS.VCLOSE};
        for (VSTATUS next : steps) {
            if (member.video == next || (open && member.video == VSTATUS.VOPENING)) {
                continue;
            }
            VSTATUS old = member.video;
            member.video = next;
            if (next == VSTATUS.VCLOSE) {
                member.frames.clear();
            }
            for (Member m : meetings.get(meetID).members.values()) {
                if (m.engine != null) {
                    m.engine.videoStatusChanged(userID, old, next);
                }
            }
        }
        return true;
    }

    ArrayList<UsrVideoInfo> cameras(int meetID, String userID) {
        Member member = member(meetID, userID);
        return member == null ? new ArrayList<>() : new ArrayList<>(member.cameras);
    }

    short defaultVideo(int meetID, String userID) {
        Member member = member(meetID, userID);
        return member == null ? 0 : member.defVideo;
    }

    void setDefaultVideo(int meetID, String userID, short videoID) {
        Member member = member(meetID, userID);
        if (member == null || member.defVideo == videoID) {
            return;
        }
        for (UsrVideoInfo camera : member.cameras) {
            if (camera.videoID == videoID) {
                member.defVideo = videoID;
                for (Member m : meetings.get(meetID).members.values()) {
                    if (m.engine != null) {
                        m.engine.defVideoChanged(userID, videoID);
                    }
                }
                return;
            }
        }
    }

    /** The members' default videos whose camera is running. */
    ArrayList<UsrVideoId> watchableVideos(int meetID) {
        ArrayList<UsrVideoId> list = new ArrayList<>();
        Meeting m = meetings.get(meetID);
        if (m != null) {
            for (Member member : m.members.values()) {
                if (member.video == VSTATUS.VOPENING) {
                    UsrVideoId id = new UsrVideoId();
                    id.userId = member.userID;
                    id.videoID = member.defVideo;
                    list.add(id);
                }
            }
        }
        return list;
    }

    RawFrame videoFrame(int meetID, UsrVideoId id) {
        Member member = id == null ? null : member(meetID, id.userId);
        return member == null ? null : member.frames.get(id.videoID);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
