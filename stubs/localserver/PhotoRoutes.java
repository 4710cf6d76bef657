/*
 * Stand-in for the app's backend, written from the app's callers: the photo uploader
 * (RestCaller.uploadPhoto, AccountApi.uploadProfileImage). It takes the multipart POST, keeps the
 * image it carries per account and answers the photo as Photo / UploadProfileImageResponseDto read
 * it (id, url, width, height, size, thumbnail, md5). GET .../photo/ lists what was stored; GET on a
 * photo's url answers the image.
 */
package localserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import localserver.Routes.Call;
import localserver.Routes.Failure;
import localserver.Routes.Reply;

final class PhotoRoutes {

    static final String PHOTOS = "photo";

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private PhotoRoutes() {
    }

    static void register(Routes routes) {
        routes.add("POST", "api/ext/1003/{accountId}/photo/uploader.json", PhotoRoutes::upload)
                .add("GET", "api/ext/1003/{accountId}/photo/", PhotoRoutes::list)
                .add("GET", "api/ext/1003/{accountId}/photo/{photoId}", PhotoRoutes::image);
    }

    /** The multipart body's first file part is the photo; a body without one is a 400. */
    static Reply upload(Call call) throws IOException {
        Store.Account account = call.account();
        String contentType = call.header("Content-Type");
        Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
        if (boundary == null || !boundary.find()) {
            throw new Failure(400, "BadRequestException");
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(call.body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(call.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(call.body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(call.body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            byte[] content = Arrays.copyOfRange(call.body, headersEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers);
            if (name.find() && content.length > 0) {
                Matcher fileName = FILE_NAME.matcher(headers);
                return Reply.ok(store(call, account, name.group(1), fileName.find() ? fileName.group(1) : "", content));
            }
            start = next;
        }
        throw new Failure(400, "BadRequestException");
    }

    private static ObjectNode store(Call call, Store.Account account, String part, String fileName, byte[] content) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(content));
        int width = image == null ? 0 : image.getWidth();
        int height = image == null ? 0 : image.getHeight();
        String id = UUID.randomUUID().toString();
        String url = "http://" + call.header("Host") + "/api/ext/1003/" + account.id + "/photo/" + id;
        ObjectNode photo = Routes.JSON.createObjectNode()
                .put("id", id).put("url", url).put("width", width).put("height", height).put("size", content.length)
                .put("thumbUrl", url).put("thumbWidth", width).put("thumbHeight", height).put("thumbSize", content.length)
                .put("md5", md5(content));
        ObjectNode kept = photo.deepCopy().put("part", part).put("fileName", fileName).put("content", content);
        account.collection(PHOTOS).put(id, kept);
        return photo;
    }

    private static Reply list(Call call) {
        ObjectNode reply = Routes.JSON.createObjectNode();
        ArrayNode photos = reply.putArray("photos");
        call.account().collection(PHOTOS).values().forEach(photo -> photos.add(photo.deepCopy().remove(List.of("content"))));
        return Reply.ok(reply);
    }

    /** The image as stored; its url is loaded without sign-in, as an image loader does. */
    private static Reply image(Call call) {
        Store.Account account = call.store().account(call.path.get("accountId"));
        ObjectNode photo = account == null ? null : account.collection(PHOTOS).get(call.path.get("photoId"));
        if (photo == null) {
            throw new Failure(404, "NotFoundException");
        }
        return Reply.ok(photo.get("content"));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String md5(byte[] content) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(content));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
