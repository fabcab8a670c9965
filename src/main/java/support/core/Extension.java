package support.core;

/** The type of GameScreen's field {@code extension}, which nothing reads: no members are called. */
public class Extension {
}
