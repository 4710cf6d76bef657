/*
 * Stand-in for the app's backend, written from the app's callers: the recipe box endpoints
 * (RestCaller's api/ext/1505 and 1601 food paths, the 1601 recipe and menu photo upload, the 1702
 * share link (RecipeDetailsActivity posts for it), and RecipesApi's
 * /api/ext/2103/{accountId}/food/...). Recipes and menus are stored per account as the app sends
 * them. The scraper fetches the page at the URL it is given and reads the recipe from the page's
 * schema.org Recipe markup (JSON-LD).
 */
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localserver.Routes.Call;
import localserver.Routes.Failure;
import localserver.Routes.Reply;

final class FoodRoutes {

    static final String RECIPES = "recipes";
    static final String MENUS = "menus";
    static final String CURATED_RECIPES = "curatedRecipes";
    static final String CURATED_MENUS = "curatedMenus";

    private static final Pattern JSON_LD = Pattern.compile(
            "<script[^>]*type\\s*=\\s*[\"']application/ld\\+json[\"'][^>]*>(.*?)</script>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private FoodRoutes() {
    }

    static void register(Routes routes) {
        for (String version : new String[] {"1505", "2103"}) {
            String base = "api/ext/" + version + "/{accountId}/food/";
            routes.add("GET", base + "recipe/", call -> list(call, RECIPES))
                    .add("GET", base + "menu/", call -> list(call, MENUS))
                    .add("GET", base + "curated/recipe/", call -> list(call, CURATED_RECIPES))
                    .add("GET", base + "curated/menu/", call -> list(call, CURATED_MENUS));
        }
        routes.add("POST", "api/ext/2103/{accountId}/food/recipe/", call -> Reply.ok(save(call.account(), RECIPES, call.json(), null)))
                .add("PUT", "api/ext/1505/{accountId}/food/recipe/{id}", call -> Reply.ok(save(call.account(), RECIPES, call.json(), call.path.get("id"))))
                .add("PUT", "api/ext/1505/{accountId}/food/menu/{id}", call -> Reply.ok(save(call.account(), MENUS, call.json(), call.path.get("id"))))
                .add("DELETE", "api/ext/1505/{accountId}/food/recipe/{id}", call -> delete(call, RECIPES))
                .add("DELETE", "api/ext/1505/{accountId}/food/menu/{id}", call -> delete(call, MENUS))
                .add("POST", "api/ext/1601/{accountId}/food/recipe/{id}/photo", call -> photo(call, RECIPES))
                .add("POST", "api/ext/1601/{accountId}/food/menu/{id}/photo", call -> photo(call, MENUS))
                .add("POST", "api/ext/1601/{accountId}/food/scrape/recipe/", FoodRoutes::scrape)
                .add("POST", "api/ext/2103/{accountId}/food/scrape/recipe/", FoodRoutes::scrape)
                .add("GET", "api/ext/1702/{accountId}/food/share/recipe/{id}", FoodRoutes::shareLink)
                .add("POST", "api/ext/1702/{accountId}/food/share/recipe/{id}", FoodRoutes::shareLink)
                .add("GET", "share/recipe/{accountId}/{id}", FoodRoutes::shared);
    }

    private static Reply list(Call call, String collection) {
        ArrayNode reply = Routes.JSON.createArrayNode();
        reply.addAll(call.account().collection(collection).values());
        return Reply.ok(reply);
    }

    /**
     * Stores the recipe under its recipeBoxId (the path's id, the body's, or a new one); a known
     * recipeBoxId is an update and bumps the version. Returns the stored document.
     */
    static ObjectNode save(Store.Account account, String collection, ObjectNode sent, String id) {
        Map<String, ObjectNode> recipes = account.collection(collection);
        String boxId = id != null ? id : sent.path("recipeBoxId").asText("");
        if (boxId.isEmpty()) {
            boxId = UUID.randomUUID().toString();
        }
        ObjectNode stored = recipes.get(boxId);
        String now = now();
        sent.put("recipeBoxId", boxId);
        if (sent.path("recipeId").asText("").isEmpty()) {
            sent.put("recipeId", stored != null ? stored.path("recipeId").asText(boxId) : boxId);
        }
        sent.put("creationDate", stored != null ? stored.path("creationDate").asText(now) : now);
        sent.put("version", stored != null ? stored.path("version").asInt() + 1 : 1);
        sent.put("lastUpdated", now);
        sent.put("menu", MENUS.equals(collection));
        sent.put("curated", false);
        if (sent.has("ingredients") && sent.get("ingredients").isArray()) {
            for (JsonNode ingredient : sent.get("ingredients")) {
                if (ingredient instanceof ObjectNode && ingredient.path("ingredientId").asText("").isEmpty()) {
                    ((ObjectNode) ingredient).put("ingredientId", UUID.randomUUID().toString());
                }
            }
        }
        recipes.put(boxId, sent);
        return sent;
    }

    private static Reply delete(Call call, String collection) {
        if (call.account().collection(collection).remove(call.path.get("id")) == null) {
            throw new Failure(404, "NotFound");
        }
        return Reply.ok(Routes.JSON.createObjectNode());
    }

    /**
     * The 1601 photo upload: the multipart photo is kept as the photo uploader keeps it
     * (PhotoRoutes) and answered as UploadedRecipePhoto reads it; the stored recipe or menu of the
     * path's id gets it among its photos (the editor's save then sends them all).
     */
    private static Reply photo(Call call, String collection) throws IOException {
        JsonNode uploaded = PhotoRoutes.upload(call).body;
        ObjectNode photo = Routes.JSON.createObjectNode().put("photoId", uploaded.path("id").asText())
                .put("originalUrl", uploaded.path("url").asText()).put("viewUrl", uploaded.path("url").asText())
                .put("thumbUrl", uploaded.path("thumbUrl").asText());
        ObjectNode recipe = call.account().collection(collection).get(call.path.get("id"));
        if (recipe != null) {
            recipe.withArray("photos").add(photo.deepCopy());
        }
        return Reply.ok(photo);
    }

    /** Body {url, save}: reads the recipe from the page; with save it lands in the recipe box. */
    private static Reply scrape(Call call) throws IOException {
        Store.Account account = call.account();
        ObjectNode request = call.json();
        String url = request.path("url").asText("").trim();
        if (url.isEmpty()) {
            throw new Failure(400, "BadRequestException");
        }
        ObjectNode recipe = readRecipe(url, fetch(url));
        if (recipe == null) {
            throw new Failure(422, "RecipeNotFoundException");
        }
        return Reply.ok(request.path("save").asBoolean(false) ? save(account, RECIPES, recipe, null) : recipe);
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != 200) {
                throw new Failure(422, "PageNotFoundException");
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new Failure(422, "PageNotFoundException");
        }
    }

    /** The first schema.org Recipe of the page's JSON-LD blocks, as a recipe document; or null. */
    static ObjectNode readRecipe(String url, String html) {
        Matcher matcher = JSON_LD.matcher(html);
        while (matcher.find()) {
            JsonNode node;
            try {
                node = Routes.JSON.readTree(matcher.group(1).trim());
            } catch (IOException e) {
                continue;
            }
            JsonNode found = findRecipe(node);
            if (found != null) {
                return toRecipe(url, found);
            }
        }
        return null;
    }

    private static JsonNode findRecipe(JsonNode node) {
        if (node == null) {
            return null;
        }
        if (node.isArray()) {
            for (JsonNode child : node) {
                JsonNode found = findRecipe(child);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
        if (node.isObject()) {
            for (String type : texts(node.get("@type"))) {
                if ("Recipe".equals(type)) {
                    return node;
                }
            }
            return findRecipe(node.get("@graph"));
        }
        return null;
    }

    private static ObjectNode toRecipe(String url, JsonNode markup) {
        ObjectNode recipe = Routes.JSON.createObjectNode();
        recipe.put("name", markup.path("name").asText(""));
        recipe.put("description", markup.path("description").asText(""));
        recipe.put("sourceUrl", markup.path("url").asText(url));
        recipe.put("sourceUrlText", sourceName(url, markup));
        recipe.put("sourceRaw", markup.toString());
        ArrayNode ingredients = recipe.putArray("ingredients");
        for (String line : texts(markup.get("recipeIngredient"))) {
            ObjectNode ingredient = ingredients.addObject();
            ingredient.put("ingredientId", UUID.randomUUID().toString());
            ingredient.put("name", line);
        }
        recipe.put("instructions", String.join("\n", texts(markup.get("recipeInstructions"))));
        List<String> yield = texts(markup.get("recipeYield"));
        if (!yield.isEmpty()) {
            recipe.put("servingSize", yield.get(0));
            Matcher number = Pattern.compile("\\d+").matcher(yield.get(0));
            if (number.find()) {
                recipe.put("servings", Integer.parseInt(number.group()));
            }
        }
        String time = markup.path("totalTime").asText(markup.path("cookTime").asText(""));
        if (!time.isEmpty()) {
            recipe.put("cookTimeText", time);
        }
        List<String> images = texts(markup.get("image"));
        ArrayNode photos = recipe.putArray("photos");
        for (String image : images) {
            ObjectNode photo = photos.addObject();
            photo.put("photoId", UUID.randomUUID().toString());
            photo.put("originalUrl", image);
            photo.put("viewUrl", image);
            photo.put("thumbUrl", image);
        }
        if (!images.isEmpty()) {
            recipe.put("photoUrl", images.get(0));
        }
        return recipe;
    }

    private static String sourceName(String url, JsonNode markup) {
        for (String field : new String[] {"publisher", "author"}) {
            List<String> names = texts(markup.get(field));
            if (!names.isEmpty()) {
                return names.get(0);
            }
        }
        try {
            return new URL(url).getHost();
        } catch (IOException e) {
            return url;
        }
    }

    /** Texts of a markup value: a string, a list, or objects carrying text/name/url/itemListElement. */
    private static List<String> texts(JsonNode node) {
        List<String> texts = new ArrayList<>();
        if (node == null || node.isNull()) {
            return texts;
        }
        if (node.isArray()) {
            for (JsonNode child : node) {
                texts.addAll(texts(child));
            }
        } else if (node.isObject()) {
            if (node.has("itemListElement")) {
                texts.addAll(texts(node.get("itemListElement")));
            } else {
                for (String field : new String[] {"text", "name", "url"}) {
                    if (node.hasNonNull(field)) {
                        texts.add(node.get(field).asText().trim());
                        break;
                    }
                }
            }
        } else {
            String text = node.asText().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return texts;
    }

    /** The 1702 share call: a link that opens the stored recipe on this server. */
    private static Reply shareLink(Call call) {
        Store.Account account = call.account();
        String id = call.path.get("id");
        if (!account.collection(RECIPES).containsKey(id) && !account.collection(MENUS).containsKey(id)) {
            throw new Failure(404, "NotFound");
        }
        ObjectNode reply = Routes.JSON.createObjectNode();
        reply.put("recipeUrl", "http://" + call.header("Host") + "/share/recipe/" + account.id + "/" + id);
        return Reply.ok(reply);
    }

    private static Reply shared(Call call) {
        Store.Account account = call.store().account(call.path.get("accountId"));
        ObjectNode recipe = account == null ? null : account.collection(RECIPES).get(call.path.get("id"));
        if (recipe == null && account != null) {
            recipe = account.collection(MENUS).get(call.path.get("id"));
        }
        if (recipe == null) {
            throw new Failure(404, "NotFound");
        }
        return Reply.ok(recipe);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
