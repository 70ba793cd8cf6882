/*
 * Stand-in for the RenreTia host, which no registry serves: only the members the Fusion module calls.
 */
package renretia.fusion.api.events;

/**
 * Posted on the EventBus when Fusion refuses a request's credentials.
 */
public class UnauthorisedRequestEvent {
}
