/*
 * Builds binary command frames for a networked device, each wrapping one JSON request. Every
 * public builder copies the target uid and session id into the instance fields and writes the JSON
 * text into payload. The JSON always has a single top-level key that names the request. The
 * builder then returns getJRCmd(), which puts a fixed header of head, total length, cmd, decoded
 * uid and session id in front of the UTF-8 payload. Because uid, sessionId, payload and len are
 * fields shared by all calls, a frame always reflects the most recent builder call on this
 * instance. Exceptions are caught inside the class, so callers get a byte array or null rather
 * than an error.
 */
package cc.miterio.bywioi.core;

import android.util.Log;

import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.yun.bo.MySongList;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNBase {
	/**
	 * protocol head
	 */
	protected String head = "hd";

	/**
	 * msg length
	 */
	protected int len;

	/**
	 * cmd
	 */
	protected String cmd = "jn";

	/**
	 * target uid
	 */
	protected String uid;

	/**
	 * session id
	 */
	protected int sessionId;

	/**
	 * 载荷
	 */
	protected String payload = "";

	/**
	 * Header bytes added to the payload length: 2 for head, 2 for the length, 2 for cmd and 4 for
	 * the session id make 10. That leaves 12 bytes for the decoded uid, assuming the helpers
	 * return the widths they are asked for.
	 */
	protected final int defaultSendLen = 22;

    /**
     * 控制灯光
     *
     * @param uid
     * @return
     */
    public byte[] getRGBControlZCL(String uid, int sessionId, String action, int hue, int saturation, int light, int atmosphereIndex) {
        // This local cmd hides the cmd field inside the builder. getJRCmd has no such local, so it
        // still writes the field value "jn" into the frame.
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionId;
        try {
            // Clearing payload first means a failed or unrecognised action cannot resend the JSON
            // left over from an earlier call.
            payload = "";
            // Only these four action codes build a payload. Any other action, or a null one that
            // throws inside the try, leaves payload empty, so getJRCmd returns null.
            if (action.equals("010011")) {
                // For example, hue 120, saturation 200 and light 80 give
                // {"ReqMoveSHL":{"Hue":120,"Saturation":200,"Light":80,"TransitionTime":1}}; the
                // key order inside the object is not fixed.
                playload.put("Hue", hue);
                playload.put("Saturation", saturation);
                playload.put("Light", light);
                playload.put("TransitionTime", 1);
                cmd.put("ReqMoveSHL", playload);
                payload = cmd.toString();
            } else if (action.equals("010012")) {
                playload.put("Ambient", atmosphereIndex);
                cmd.put("ReqAmbient", playload);
                payload = cmd.toString();
            } else if (action.equals("010013")) {
                // In this branch hue, saturation and light are ignored. atmosphereIndex is sent as
                // the hue rate, and the mode is fixed at 1.
                playload.put("MoveHueMode", 1);
                playload.put("MoveHueRate", atmosphereIndex);
                cmd.put("ReqMoveHue", playload);
                payload = cmd.toString();
            } else if (action.equals("010015")) {
                // The same three int parameters are reused here as mode values rather than as
                // colour levels.
                playload.put("HueMode", hue);
                playload.put("SaturationMode", saturation);
                playload.put("LightMode", light);
                playload.put("TransitionTime", 1);
                cmd.put("ReqSHLMode", playload);
                payload = cmd.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns null when no branch above matched, because payload is still empty.
        return getJRCmd();

    }

    /**
     * 控制白灯
     *
     * @param uid
     * @param sessionId
     * @param action
     * @return
     */
    public byte[] getWhiteLampControlZCL(String uid, int sessionId, String action, int value) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionId;
        try {
            // As in getRGBControlZCL, payload is reset so that only the "010001" action yields a
            // frame.
            payload = "";
            if (action.equals("010001")) {

                playload.put("LightLevel", value);
                // The transition time is fixed at 100 for white-lamp dimming, against 1 in the RGB
                // commands. A null action throws inside the try and is swallowed without printing,
                // so the result is null.
                playload.put("TransitionTime", 100);
                cmd.put("ReqMoveToLevel", playload);
                payload = cmd.toString();

            }
        } catch (Exception e) {

        }

        return getJRCmd();

    }

    /**
     * music control
     *
     * @param uid
     * @param sessionId
     * @param actionType
     * @param value
     * @param musicPath
     * @param cycleModel
     * @param musicName
     * @return
     */
    public byte[] getMusicControlZCL(String uid, int sessionId, int actionType, int value, String musicPath, int cycleModel, String musicName, String PlayResource) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionId;
        try {
            if (actionType == 1) {// music is playing action
                // Values 2 to 7 are mapped to PlayControl words; any other value leaves the inner
                // object empty.
                if (value == 2) {// pre song
                    playload.put("PlayControl", "Previous");
                } else if (value == 3) {// next song
                    playload.put("PlayControl", "Next");
                } else if (value == 4) {// music is playing: 4
                    playload.put("PlayControl", "Playing");
                } else if (value == 5) {// continue is playing
                    playload.put("PlayControl", "Continue");
                } else if (value == 6) {// pause is playing
                    playload.put("PlayControl", "Pause");
                } else if (value == 7) {// stop play
                    playload.put("PlayControl", "Stop");
                }

                // This runs whatever value was, so an unmapped value still sends
                // {"ReqMusicPlayControl":{}} instead of returning null.
                cmd.put("ReqMusicPlayControl", playload);
                payload = cmd.toString();
            } else if (actionType == 2) {// play source type
                // With org.json, putting a null value removes the key, so a null name, path or
                // resource is simply missing from the request.
                playload.put("ListType", "List");
                playload.put("PlayResource", PlayResource);
                playload.put("ResourceName", musicName);
                playload.put("ResourcePath", musicPath);

                cmd.put("ReqMusicPlayResource", playload);
                payload = cmd.toString();
            } else if (actionType == 3) {// set voice
                // value is passed through as the volume with no range check in this code.
                playload.put("VolumeValue", value);

                cmd.put("ReqMusicVolumeValue", playload);
                payload = cmd.toString();
            } else if (actionType == 4) {// set cycle mode
                // cycleModel 1 to 4 each map to one CycleMode string. Any other number sends
                // {"ReqMusicCycleMode":{}} with no mode.
                if (cycleModel == 3) {// cycle model
                    playload.put("CycleMode", "RandomCycle");
                } else if (cycleModel == 2) {// list cycle
                    playload.put("CycleMode", "SequenceCycle");
                } else if (cycleModel == 1) {// single cycle
                    playload.put("CycleMode", "SingleCycle");
                } else if (cycleModel == 4) {// single once
                    playload.put("CycleMode", "SinglePlay");
                }

                cmd.put("ReqMusicCycleMode", playload);
                payload = cmd.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * online radio control
     *
     * @param uid
     * @param sessionId
     * @param actionType 1: play control, 2: play resource, 3: volume, 4: play resource with album track
     * @param value
     * @param radLink
     * @param radName
     * @param listType
     * @param playResource
     * @param albumTrackNo
     * @param albumTrackId
     * @param playControl
     * @param currentProgress
     * @param totalProgress
     * @return
     */
    public byte[] getOnLineRadioControlZCL(String uid, int sessionId, int actionType, int value, String radLink, String radName, String listType, String playResource, int albumTrackNo,
                                           int albumTrackId, String playControl, int currentProgress, int totalProgress) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionId;
        try {
            // These are separate ifs rather than else-ifs, but actionType holds one value, so at
            // most one branch builds the payload.
            if (actionType == 1) {// play control
                playload.put("PlayControl", playControl);
                cmd.put("ReqMusicPlayControl", playload);
                payload = cmd.toString();
            }
            if (actionType == 2) {// play source type
                playload.put("ListType", listType);
                playload.put("PlayResource", playResource);
                playload.put("ResourceName", radName);
                playload.put("ResourcePath", radLink);
                playload.put("CurrentProgress", currentProgress);
                playload.put("TotalProgress", totalProgress);
                cmd.put("ReqMusicPlayResource", playload);
                payload = cmd.toString();
            }
            if (actionType == 3) {// set voice
                playload.put("VolumeValue", value);

                cmd.put("ReqMusicVolumeValue", playload);
                payload = cmd.toString();
            }
            // Type 4 sends the same fields as type 2 plus AlbumTrackNo and AlbumTrackId, under the
            // same request key.
            if (actionType == 4) {// play source type
                playload.put("ListType", listType);
                playload.put("PlayResource", playResource);
                playload.put("ResourceName", radName);
                playload.put("ResourcePath", radLink);
                playload.put("AlbumTrackNo", albumTrackNo);
                playload.put("AlbumTrackId", albumTrackId);
                playload.put("CurrentProgress", currentProgress);
                playload.put("TotalProgress", totalProgress);
                cmd.put("ReqMusicPlayResource", playload);
                payload = cmd.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * Mode Control
     *
     * @param uid
     * @param sessionId
     * @param ModeType
     * @param ModeOrder
     * @return
     */
    public byte[] getModeControl(String uid, int sessionId, String ModeType, String ModeOrder) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionId;
        try {
            // Both strings are sent unchanged. The code does not check ModeType or ModeOrder.
            playload.put("ModeType", ModeType);
            playload.put("ModeOrder", ModeOrder);

            cmd.put("ReqModeControl", playload);
            payload = cmd.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getJRCmd();

    }

    /**
     * Progress control
     *
     * @return
     */
    public byte[] getProgressControl(String uid, int sessionID, double assignProgress) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {
            // JSONObject rejects NaN and infinite doubles with a JSONException, which is caught
            // and printed here.
            playload.put("AssignProgress", assignProgress);

            cmd.put("ReqProgressControl", playload);
            payload = cmd.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getJRCmd();

    }

    /**
     * Progress status query
     *
     * @return
     */
    public byte[] getProgressStatus(String uid, int sessionID) {
        JSONObject cmd = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {
            // The request value is an empty string, not an object. The payload
            // {"ReqProgressStatus":""} is 24 bytes, so getJRCmd builds a 46-byte frame.
            cmd.put("ReqProgressStatus", "");
            payload = cmd.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return getJRCmd();

    }

    /**
     * ReqManageList
     *
     * @param uid
     * @param sessionID
     * @return
     */
    public byte[] getManageList(String uid, int sessionID, int type, String listtype, String DeleteType, int CurrentPage, int DataCount, List<ManageListData> list) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {
            // Type 1 adds entries. Each entry is an object with the single-letter keys R, N, P and
            // T read from the list item, and a null list throws inside the try.
            if (type == 1) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < list.size(); i++) {
                    JSONObject entry = new JSONObject();
                    entry.put("R", list.get(i).getResourceType());
                    entry.put("N", list.get(i).getName());
                    entry.put("P", list.get(i).getPath());
                    entry.put("T", list.get(i).getDuration());
                    // Indexes rise from 0 in order, so putting at index i appends in list order.
                    array.put(i, entry);
                }


                playload.put("Data", array);
                playload.put("ListIndex", listtype);
                playload.put("OperateType", "Add");
                cmd.put("ReqManageList", playload);
                payload = cmd.toString();

            } else if (type == 3) {
                JSONArray array = new JSONArray();
                // A null DeleteType throws here. A value other than "All" or "Single" sends the
                // request with no Data key at all.
                if (DeleteType.equals("All")) {

                    // "All" sends Data as an empty string; the delete type field tells the
                    // receiver to clear the whole list.
                    playload.put("Data", "");
                } else if (DeleteType.equals("Single")) {
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject entry = new JSONObject();
                        entry.put("P", list.get(i).getPath());
                        array.put(i, entry);
                    }
                    playload.put("Data", array);
                }
                playload.put("DeleteType", DeleteType);
                playload.put("ListIndex", listtype);
                playload.put("OperateType", "Delete");
                cmd.put("ReqManageList", playload);
                payload = cmd.toString();

            } else if (type == 4) {
                // A query sends only paging fields. The list argument is not read in this branch.
                playload.put("ListIndex", listtype);
                playload.put("CurrentPage", CurrentPage);
                playload.put("DataCount", DataCount);
                playload.put("OperateType", "Query");
                cmd.put("ReqManageList", playload);
                payload = cmd.toString();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }


    /**
     * ReqManageList
     *
     * @param uid
     * @param sessionID
     * @return
     */
    public byte[] getManageListes(String uid, int sessionID, int type, String TableName, String ListIndex, int CurrentPage, int DataCount, List<MySongList> list,
                                  String ListIndexOld, String ListIndexNew) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {
            // Handles types 1, 3, 4 and 5, which send AddList, DelList, QueryList and ModifyList.
            // For other types payload is not changed here.
            if (type == 1) {
                playload.put("TableName", TableName);
                playload.put("ListIndex", ListIndex);
                playload.put("OperateType", "AddList");
                cmd.put("ReqManageList", playload);
                payload = cmd.toString();

            } else if (type == 3) {
                playload.put("TableName", TableName);
                playload.put("ListIndex", ListIndex);
                playload.put("OperateType", "DelList");
                cmd.put("ReqManageList", playload);
                payload = cmd.toString();

            } else if (type == 4) {
                playload.put("TableName", TableName);
                playload.put("CurrentPage", CurrentPage);
                playload.put("DataCount", DataCount);
                playload.put("OperateType", "QueryList");
                cmd.put("ReqManageList", playload);
                payload = cmd.toString();

            } else if (type == 5) {
                playload.put("TableName", TableName);
                playload.put("ListIndexOld", ListIndexOld);
                playload.put("ListIndexNew", ListIndexNew);
                playload.put("OperateType", "ModifyList");
                cmd.put("ReqManageList", playload);
                payload = cmd.toString();

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * ReqManageList
     *
     * @param uid
     * @param sessionID
     * @return
     */
    public byte[] getQueryPath(String uid, int sessionID, String ListIndex, String path) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {
            // The table name is fixed to "MusicList" here, while getManageListes takes it as a
            // parameter.
            playload.put("TableName", "MusicList");
            playload.put("ListIndex", ListIndex);
            playload.put("P", path);
            playload.put("OperateType", "QueryPath");
            cmd.put("ReqManageList", playload);
            payload = cmd.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * ReqFtpSuccess
     *
     * @param uid
     * @param sessionID
     * @return
     */
    public byte[] getFTPUp(String uid, int sessionID, String filePath) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {
            // The uploaded file path is reported under ReqFtpSuccess as a single Path field.
            playload.put("Path", filePath);
            cmd.put("ReqFtpSuccess", playload);
            payload = cmd.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * set rgb night mode
     *
     * @param uid
     * @param sessionID
     * @return
     */
    public byte[] getRgbNightMode(String uid, int sessionID, String nightmode, String nightTime, int status) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {
            payload = "";
            // nightmode: saturation,hue,light,white light
            String[] value = nightmode.split(",");
            playload.put("NightSaturation", Integer.parseInt(value[0]));
            playload.put("NightHue", Integer.parseInt(value[1]));
            playload.put("NightLight", Integer.parseInt(value[2]));
            playload.put("NightWhiteLight", Integer.parseInt(value[3]));
            // nightTime: start hour,start minute,end hour,end minute
            String[] value2 = nightTime.split(",");
            playload.put("NightModeStartHour", Integer.parseInt(value2[0]));
            playload.put("NightModeStartMin", Integer.parseInt(value2[1]));
            playload.put("NightModeEndHour", Integer.parseInt(value2[2]));
            playload.put("NightModeEndMin", Integer.parseInt(value2[3]));
            // Only 0 selects "Close"; any other status, negative numbers included, selects "Open".
            if (status == 0) {// 关闭
                playload.put("NightModeSwith", "Close");
            } else {
                playload.put("NightModeSwith", "Open");
            }
            cmd.put("ReqSetNight", playload);
            payload = cmd.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * set rgb open  mode
     *
     * @param uid
     * @param sessionID
     * @param daymode saturation,hue,light,white light
     * @return
     */
    public byte[] getRgbOpenDefaultStatus(String uid, int sessionID, String daymode) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {
            payload = "";
            // daymode has the same order as nightmode: saturation, hue, light, white light. For
            // example "10,200,80,50". A short or non-numeric string leaves payload empty.
            String[] value = daymode.split(",");
            playload.put("DaySaturation", Integer.parseInt(value[0]));
            playload.put("DayHue", Integer.parseInt(value[1]));
            playload.put("DayLight", Integer.parseInt(value[2]));
            playload.put("DayWhiteLight", Integer.parseInt(value[3]));
            cmd.put("ReqSetDay", playload);
            payload = cmd.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * ReqCloudStatus
     *
     * @param uid
     * @param sessionID
     * @return
     */
    public byte[] getYunStatus(String uid, int sessionID) {
        JSONObject cmd = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {

            // The request key comes from a JsCmdHead constant and carries an empty-string value,
            // like the other status queries.
            cmd.put(JsCmdHead.REQCLOUDSTATUS, "");
            payload = cmd.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * ReqCloundDiskStatus
     *
     * @param uid
     * @param sessionID
     * @return
     */
    public byte[] getUStatus(String uid, int sessionID) {
        JSONObject cmd = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {

            // Same pattern as getYunStatus, using the disk-status key from JsCmdHead.
            cmd.put(JsCmdHead.REQCLOUNDDISKSTATUS, "");
            payload = cmd.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * ReqFormatCloundDisk
     *
     * @param uid
     * @param sessionID
     * @return
     */
    public byte[] getFormatDisk(String uid, int sessionID) {
        JSONObject cmd = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionID;
        try {

            // Same empty-string pattern, using the JsCmdHead key for the format request.
            cmd.put(JsCmdHead.REQFORMATDISK, "");
            payload = cmd.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * "ReqSetting":{"Cmd":"DeviceOff","Payload":isClose,"Time":time}
     *
     * @param uid
     * @param sessionId
     * @param isClose   true:close media
     * @param time
     * @return
     */
    public byte[] getSetting(String uid, int sessionId, boolean isClose, int time) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionId;
        try {
            // The Cmd value is always "DeviceOff". isClose is written as a JSON boolean and time
            // as a JSON number.
            playload.put("Cmd", "DeviceOff");
            playload.put("Payload", isClose);
            playload.put("Time", time);
            cmd.put("ReqSetting", playload);
            payload = cmd.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getJRCmd();
    }

    /**
     * status query: {"Argument":Argument}
     *
     * @param uid
     * @param sessionId
     * @return
     */
    public byte[] getStatus(String uid, int sessionId, String Argument) {
        JSONObject cmd = new JSONObject();
        JSONObject playload = new JSONObject();
        this.uid = uid;
        this.sessionId = sessionId;
        try {
            playload.put("Argument", Argument);
            // Argument is sent unchanged inside an object under the JsCmdHead status key.
            cmd.put(JsCmdHead.REQSTATUS, playload);
            payload = cmd.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJRCmd();
    }

    /**
     * Frames the current payload using the uid and sessionId fields set by the latest builder. It
     * can also be called directly to rebuild the last command.
     */
    public byte[] getJRCmd() {
        byte[] out = null;
        try {
            // Builders reach this with an empty payload when no branch matched or parsing failed,
            // so callers must be ready for null.
            if (payload == null || "".equals(payload))
                return null;

            // The length counts UTF-8 bytes, not characters: a song name with non-ASCII letters
            // adds two to four bytes per character.
            byte[] payloadArr = payload.getBytes("utf8");
            // For example, a 24-byte payload gives len = 22 + 24 = 46. The buffer is allocated to
            // exactly that size, so every header part must fit the widths assumed by
            // defaultSendLen.
            len = defaultSendLen + payloadArr.length;
            ByteBuffer buf = ByteBuffer.allocate(len);

            // head is the two ASCII characters "hd", so its bytes are the same in any common
            // default charset.
            buf.put(head.getBytes());
            // The length written is the whole frame, header included, not just the payload.
            buf.put(StringUtil.itob(len, 2));
            // This cmd is the field, the two-byte "jn" tag, not any builder's JSON object.
            buf.put(cmd.getBytes());
            // uid is a hex string turned into raw bytes. Filling the slot counted in
            // defaultSendLen needs 12 bytes, that is 24 hex digits.
            buf.put(StringUtil.hexStringToBytes(uid));
            // The session id takes four bytes, written by the helper named for reverse order.
            buf.put(StringUtil.itoReverseb(sessionId, 4));
            // This guard never skips, because an empty payload already returned null above.
            if (payloadArr.length > 0)
                buf.put(payloadArr, 0, payloadArr.length);

            ((Buffer) buf).flip();
            // The flip just above, called through Buffer, sets the limit to the bytes written and
            // the position to 0, so get copies the frame from its first byte. Calling it through
            // Buffer also binds to the flip method every Java runtime has, since ByteBuffer's own
            // flip override only exists from Java 9.
            out = new byte[len];
            // Logs the output size next to the buffer capacity. Both equal len when the frame is
            // built in full.
            Log.d("ZCLBase", "out size=" + out.length + " buf=" + buf.capacity());
            buf.get(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // out stays null if an exception is thrown before it is allocated, for example when the
        // uid does not fit in the buffer.
        return out;
    }


}
