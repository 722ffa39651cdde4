package welvilio.lifecycle;

/** What a caller may ask of the running agent. */
public interface AgentApi {

    boolean isForeground();

    boolean isEnabled();
}
