/*
 * Builds a Guice injector from the licence and Fusion modules plus a binder that supplies the
 * shared Fig and EventBus. It takes the @Fusion Platform from that injector and applies the Fig
 * settings to it. It then makes a RenretiaContext with a random session current for this thread
 * and dispatches on args[0] to a single platform call. Content arrays are read from JSON files,
 * and search results are printed as indented JSON.
 */
package example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.eventbus.EventBus;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.UUID;

import renretia.fig.Fig;
import renretia.http.model.RenretiaContext;
import renretia.license.LicenseModule;
import renretia.model.Content;
import renretia.model.Query;
import renretia.model.User;
import renretia.platform.Platform;
import renretia.search.fusion.Fusion;
import renretia.search.fusion.FusionModule;
import renretia.util.ObjectMapperFactory;

/**
 * Does the host's part: loads the Fusion module beside the host's licence check, configures the
 * platform from example/fig.json and runs one action:
 * {@code store FILE}, {@code update FILE}, {@code search TEXT [USER]}, {@code delete ID...} or
 * {@code delete-query TEXT}.
 */
public class FusionExample {

    public static void main(String[] args) throws Exception {
        EventBus eventBus = new EventBus();
        Fig fig = new Fig(Paths.get("example/fig.json"), eventBus);
        // Fig and EventBus are bound with toInstance, so the modules receive these exact objects,
        // including the Fig that configures the platform below.
        Injector injector = Guice.createInjector(new LicenseModule(), new FusionModule(), binder -> {
            binder.bind(Fig.class).toInstance(fig);
            binder.bind(EventBus.class).toInstance(eventBus);
        });
        Platform platform = injector.getInstance(Key.get(Platform.class, Fusion.class));
        fig.configure(platform);

        RenretiaContext context = new RenretiaContext();
        context.put("session", UUID.randomUUID().toString());
        // The context is made current before the switch, so it is already in place when any of the
        // platform calls runs.
        RenretiaContext.set(context);

        ObjectMapper mapper = ObjectMapperFactory.get();
        // args[0] must be present, or this throws ArrayIndexOutOfBoundsException. Every action
        // except delete also reads args[1].
        switch (args[0]) {
            case "store":
                platform.store(mapper.readValue(new File(args[1]), Content[].class));
                break;
            case "update":
                platform.update(mapper.readValue(new File(args[1]), Content[].class));
                break;
            case "search":
                Query query = new Query(args[1]);
                // The user is optional. For example, "search guide ann" gives the query the user
                // ann, while "search guide" sends it with no user.
                if (args.length > 2) {
                    query.setUser(new User(args[2]));
                }
                System.out.println(mapper.writerWithDefaultPrettyPrinter().writeValueAsString(platform.search(query)));
                break;
            case "delete":
                // Every argument after the action is an id. A bare "delete" passes an empty array.
                platform.delete(Arrays.copyOfRange(args, 1, args.length));
                break;
            case "delete-query":
                platform.delete(new Query(args[1]));
                break;
            default:
                throw new IllegalArgumentException("Unknown action " + args[0]);
        }
    }
}
