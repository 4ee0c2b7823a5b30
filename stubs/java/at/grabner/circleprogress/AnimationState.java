// Stand-in for at.grabner.circleprogress (Circle-Progress-View, not on Maven Central): the states the app reads.
package at.grabner.circleprogress;

public enum AnimationState {
    IDLE,
    ANIMATING
}
