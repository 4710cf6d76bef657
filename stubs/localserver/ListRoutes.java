/*
 * Stand-in for the app's backend, written from the app's callers: the to-do and shopping list
 * endpoints of RestCaller (api/ext/1004/{accountId}/lists/{todo|shopping}/...), storing what the
 * app sends per account and answering the lists with their items; and the seasonal list packs of
 * MarketingApi.getSeasonList, the service's catalogue, whose URLs the client configuration gives
 * (ClientConfiguration.Marketing.SeasonalCampaign).
 */
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import localserver.Routes.Call;
import localserver.Routes.Failure;
import localserver.Routes.Reply;

final class ListRoutes {

    /** The season's list packs: name in the URL, list type, title, items. */
    private static final String[][][] SEASON_LISTS = {
            {{"school-supplies", "shopping", "School Supplies"}, {"Pencils", "Notebooks", "Glue sticks", "Backpack"}},
            {{"school-prep", "todo", "Back to School"}, {"Label supplies", "Fill in school forms", "Plan lunches"}}};

    private ListRoutes() {
    }

    static void register(Routes routes) {
        routes.add("GET", "api/ext/1004/{accountId}/lists/{type}/", call -> Reply.ok(lists(call)))
                .add("PUT", "api/ext/1004/{accountId}/lists/{type}/", ListRoutes::reorder)
                .add("PUT", "api/ext/1004/{accountId}/lists/{type}/{listId}", ListRoutes::putList)
                .add("DELETE", "api/ext/1004/{accountId}/lists/{type}/{listId}", ListRoutes::deleteList)
                .add("PUT", "api/ext/1004/{accountId}/lists/{type}/{listId}/item/{itemId}", ListRoutes::putItem)
                .add("DELETE", "api/ext/1004/{accountId}/lists/{type}/{listId}/item/{itemId}", ListRoutes::deleteItem)
                .add("GET", "marketing/season/{name}", ListRoutes::seasonList);
    }

    /** The configuration's "feature.Marketing": a seasonal campaign whose lists are on this server. */
    static ObjectNode marketing(Call call) {
        ObjectNode marketing = Routes.JSON.createObjectNode();
        ObjectNode campaign = marketing.putObject("seasonalCampaign").put("cardName", "BackToSchool");
        ArrayNode urls = campaign.putArray("lists");
        for (String[][] season : SEASON_LISTS) {
            urls.add("http://" + call.header("Host") + "/marketing/season/" + season[0][0]);
        }
        return marketing;
    }

    /** One season list pack: {type, title, items: [{text}]}. */
    private static Reply seasonList(Call call) {
        for (String[][] season : SEASON_LISTS) {
            if (season[0][0].equals(call.path.get("name"))) {
                ObjectNode list = Routes.JSON.createObjectNode().put("type", season[0][1]).put("title", season[0][2]);
                ArrayNode items = list.putArray("items");
                for (String text : season[1]) {
                    items.addObject().put("text", text);
                }
                return Reply.ok(list);
            }
        }
        throw new Failure(404, "NotFound");
    }

    /** The account's lists of the path's type ("todo" or "shopping"), in their order. */
    static Map<String, ObjectNode> store(Call call) {
        String type = call.path.get("type");
        if (!"todo".equals(type) && !"shopping".equals(type)) {
            throw new Failure(404, "NotFound");
        }
        return call.account().collection(type + "Lists");
    }

    /** The key of a list's items: "children" for to-do lists (ToDoList), "items" for shopping lists. */
    private static String childKey(Call call) {
        return "todo".equals(call.path.get("type")) ? "children" : "items";
    }

    private static ArrayNode lists(Call call) {
        ArrayNode reply = Routes.JSON.createArrayNode();
        reply.addAll(store(call).values());
        return reply;
    }

    /** Body: [{listId}, ...] in the new order; lists it does not name keep their place after them. */
    private static Reply reorder(Call call) {
        Map<String, ObjectNode> lists = store(call);
        JsonNode order = readArray(call);
        Map<String, ObjectNode> reordered = new LinkedHashMap<>();
        for (JsonNode entry : order) {
            String id = entry.isTextual() ? entry.asText() : entry.path("listId").asText();
            if (lists.containsKey(id)) {
                reordered.put(id, lists.get(id));
            }
        }
        reordered.putAll(lists);
        lists.clear();
        lists.putAll(reordered);
        return Reply.ok(lists(call));
    }

    /** Creates or updates the list; the items sent are merged into the stored ones by itemId. */
    private static Reply putList(Call call) {
        Map<String, ObjectNode> lists = store(call);
        String listId = call.path.get("listId");
        ObjectNode sent = call.json();
        ObjectNode list = lists.get(listId);
        if (list == null) {
            list = Routes.JSON.createObjectNode();
            list.put("listId", listId);
            list.put("version", 0);
            list.putArray(childKey(call));
            lists.put(listId, list);
        }
        JsonNode items = sent.remove(childKey(call));
        sent.remove("listId");
        sent.remove("version");
        AccountRoutes.merge(list, sent);
        if (items instanceof ArrayNode) {
            List<String> sentIds = new ArrayList<>();
            for (JsonNode item : items) {
                if (item instanceof ObjectNode) {
                    sentIds.add(item.path("itemId").asText());
                    upsertItem(list, childKey(call), item.path("itemId").asText(), (ObjectNode) item);
                }
            }
            // The items sent give the list's order (ListProvider.updateListItemOrder); others follow.
            ArrayNode stored = (ArrayNode) list.get(childKey(call));
            ArrayNode ordered = Routes.JSON.createArrayNode();
            for (String id : sentIds) {
                for (JsonNode existing : stored) {
                    if (existing.path("itemId").asText().equals(id)) {
                        ordered.add(existing);
                    }
                }
            }
            for (JsonNode existing : stored) {
                if (!contains(ordered, existing)) {
                    ordered.add(existing);
                }
            }
            list.set(childKey(call), ordered);
        }
        bump(list);
        return Reply.ok(list);
    }

    private static Reply deleteList(Call call) {
        if (store(call).remove(call.path.get("listId")) == null) {
            throw new Failure(404, "NotFound");
        }
        return Reply.ok(Routes.JSON.createObjectNode());
    }

    private static Reply putItem(Call call) {
        ObjectNode list = existingList(call);
        ObjectNode item = upsertItem(list, childKey(call), call.path.get("itemId"), call.json());
        bump(list);
        return Reply.ok(item);
    }

    private static Reply deleteItem(Call call) {
        ObjectNode list = existingList(call);
        ArrayNode items = (ArrayNode) list.get(childKey(call));
        String itemId = call.path.get("itemId");
        for (int i = 0; i < items.size(); i++) {
            if (itemId.equals(items.get(i).path("itemId").asText())) {
                items.remove(i);
                bump(list);
                return Reply.ok(list);
            }
        }
        throw new Failure(404, "NotFound");
    }

    private static ObjectNode existingList(Call call) {
        ObjectNode list = store(call).get(call.path.get("listId"));
        if (list == null) {
            throw new Failure(404, "NotFound");
        }
        return list;
    }

    private static ObjectNode upsertItem(ObjectNode list, String childKey, String itemId, ObjectNode sent) {
        ArrayNode items = (ArrayNode) list.get(childKey);
        ObjectNode item = null;
        for (JsonNode existing : items) {
            if (itemId.equals(existing.path("itemId").asText())) {
                item = (ObjectNode) existing;
            }
        }
        if (item == null) {
            // A new item goes to the position it was added at, else to the top: the app sends its
            // new items newest first (SqliteUtils.getLocalChanges), so a batch keeps its order.
            int index = sent.path("index").asInt(0);
            item = index < items.size() ? items.insertObject(Math.max(index, 0)) : items.addObject();
            item.put("itemId", itemId);
            item.put("version", 0);
        }
        sent.remove("itemId");
        sent.remove("version");
        sent.remove("index");
        AccountRoutes.merge(item, sent);
        item.put("listId", list.path("listId").asText());
        item.put("version", item.path("version").asInt() + 1);
        return item;
    }

    private static boolean contains(ArrayNode items, JsonNode item) {
        for (JsonNode existing : items) {
            if (existing == item) {
                return true;
            }
        }
        return false;
    }

    private static void bump(ObjectNode list) {
        list.put("version", list.path("version").asInt() + 1);
    }

    private static JsonNode readArray(Call call) {
        try {
            JsonNode node = Routes.JSON.readTree(call.body);
            if (node != null && node.isArray()) {
                return node;
            }
        } catch (java.io.IOException e) {
            // falls through to the 400
        }
        throw new Failure(400, "BadRequestException");
    }

}
