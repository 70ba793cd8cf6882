/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import renretia.model.messages.Message;

/**
 * The answer to a search: its results, messages and facts.
 */
public class Response {

    private final List<Result> results = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, Object> facts = new LinkedHashMap<>();

    public List<Result> getResults() {
        return results;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void addMessage(Message message) {
        messages.add(message);
    }

    public Map<String, Object> getFacts() {
        return facts;
    }
}
