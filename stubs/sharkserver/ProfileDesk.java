/*
 * The stand-in backend's profile desk (part of sharkserver, see SharkServer): the key-value profile
 * (cmd 30, ProfileRequest of IndexedProfileRecord entries, answered by ProfileResponse) and the
 * tags (cmd 1200, TagRequest, answered by TagResponse). What it accepts is kept in profile.properties
 * in the data folder: "kv.KEY" for a profile value, "tag.NAME" for a tag. A tag whose name is not
 * 1 to 64 letters, digits, '_', '-' or '.' (-1004), whose value holds a control character (-1005) or
 * is longer than 128 characters (-1006) is refused: the reply is -1003 with those tags, and the rest
 * are kept.
 */
package sharkserver;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.profile.state.TagRequest;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import protocol.profile.IndexedProfileRecord;
import protocol.profile.ProfileRequest;
import protocol.profile.ProfileResponse;
import protocol.tag.TagError;
import protocol.tag.TagResponse;
import shark.PendingPacket;
import shark.ReportRequest;

public class ProfileDesk implements SharkServer.Desk {
    // the codes the client reads (TagErrorCode and ProfileUploader)
    static final int OK = 0, SERVER_ERROR = -1001, BAD_REQUEST = -1002, SOME_TAGS_REFUSED = -1003;
    static final int TAG_NAME_REFUSED = -1004, TAG_VALUE_REFUSED = -1005, TAG_VALUE_TOO_LONG = -1006;
    private static final int MAX_VALUE = 128;

    private final File file;

    public ProfileDesk(File dataDir) {
        file = new File(dataDir, "profile.properties");
    }

    @Override
    public JceStruct answer(PendingPacket packet, ReportRequest item) throws Exception {
        return packet.type == 30 ? profile(JceStructUtil.getJceStruct(packet.payload, new ProfileRequest(), false))
                : tags(JceStructUtil.getJceStruct(packet.payload, new TagRequest(), false));
    }

    private ProfileResponse profile(ProfileRequest request) {
        ProfileResponse response = new ProfileResponse();
        if (request == null || request.records == null || request.records.isEmpty()) {
            response.retCode = BAD_REQUEST;
            return response;
        }
        synchronized (this) {
            Properties store = load();
            for (byte[] data : request.records) {
                IndexedProfileRecord record = JceStructUtil.getJceStruct(data, new IndexedProfileRecord(), false);
                if (record == null) {
                    response.retCode = BAD_REQUEST;
                    return response;
                }
                store.setProperty("kv." + record.key, value(record));
            }
            response.retCode = save(store) ? OK : SERVER_ERROR;
        }
        return response;
    }

    private static String value(IndexedProfileRecord record) {
        switch (record.type) {
            case 1:
                return "" + record.intValue;
            case 2:
                return "" + record.longValue;
            case 4:
                return record.bytesValue == null ? "" : Base64.getEncoder().encodeToString(record.bytesValue);
            case 5:
                return "" + record.boolValue;
            case 6:
                return "" + record.shortValue;
            default:
                return record.stringValue == null ? "" : record.stringValue;
        }
    }

    private TagResponse tags(TagRequest request) {
        TagResponse response = new TagResponse();
        if (request == null || request.tags == null || request.tags.isEmpty() || (request.actionId != 1 && request.actionId != 2)) {
            response.retCode = BAD_REQUEST;
            return response;
        }
        ArrayList<TagError> errors = new ArrayList<>();
        synchronized (this) {
            Properties store = load();
            for (Map.Entry<String, String> tag : request.tags.entrySet()) {
                int code = check(tag.getKey(), request.actionId == 2 ? "" : tag.getValue());
                if (code != OK) {
                    TagError error = new TagError();
                    error.tagKey = tag.getKey();
                    error.errCode = code;
                    errors.add(error);
                } else if (request.actionId == 1) {
                    store.setProperty("tag." + tag.getKey(), tag.getValue());
                } else {
                    store.remove("tag." + tag.getKey());
                }
            }
            if (!save(store)) {
                response.retCode = SERVER_ERROR;
                return response;
            }
        }
        if (!errors.isEmpty()) {
            response.retCode = SOME_TAGS_REFUSED;
            response.errors = errors;
        }
        return response;
    }

    private static int check(String name, String value) {
        if (name == null || !name.matches("[A-Za-z0-9_.-]{1,64}")) {
            return TAG_NAME_REFUSED;
        }
        if (value != null && value.length() > MAX_VALUE) {
            return TAG_VALUE_TOO_LONG;
        }
        return value != null && value.chars().anyMatch(Character::isISOControl) ? TAG_VALUE_REFUSED : OK;
    }

    private Properties load() {
        Properties store = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return store;
    }

    // written aside and moved in, so that a reader never sees half a file
    private boolean save(Properties store) {
        File next = new File(file.getPath() + ".new");
        try (OutputStream out = new FileOutputStream(next)) {
            store.store(out, "the key-value profile (kv.KEY) and tags (tag.NAME) the profile desk accepted");
            out.close();
            Files.move(next.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
