// Stand-in for at.grabner.circleprogress (Circle-Progress-View, not on Maven Central).
package at.grabner.circleprogress;

public interface AnimationStateChangedListener {
    void onAnimationStateChanged(AnimationState state);
}
