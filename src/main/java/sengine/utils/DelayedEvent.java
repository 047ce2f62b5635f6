/*
 * Entity that calls the subclass's trigger once its renderTime reaches tDelayTime. It then clears
 * both enable flags and detaches itself. process always checks the deadline, and render checks it
 * too when precise timing is asked for.
 */
package sengine.utils;

import sengine.Entity;
import sengine.Universe;

public abstract class DelayedEvent<T extends Universe> extends Entity<T> {
    public final float tDelayTime;


    public DelayedEvent(float tDelayTime) {
        this(tDelayTime, false);
    }


    /**
     * With preciseTiming, rendering is also enabled, so render checks the deadline as well as
     * process.
     */
    public DelayedEvent(float tDelayTime, boolean preciseTiming) {
        this.tDelayTime = tDelayTime;

        if (preciseTiming) {
            renderingEnabled = true;
            processEnabled = true;
        } else {
            renderingEnabled = false;
            processEnabled = true;
        }
    }


    @Override
    protected boolean recreate(Universe v) {
        // Both flags are false only after trigger has run, so a fired event detaches instead of
        // being recreated.
        if (!renderingEnabled && !processEnabled) {
            detach();
        }

        return true;
    }


    @Override
    protected void process(T v, float renderTime) {
        if (renderTime < tDelayTime) {
            return;
        }

        trigger(v);

        // Clearing both flags is what recreate checks to know the event has already fired.
        renderingEnabled = false;
        processEnabled = false;
        detach();
    }


    protected abstract void trigger(T v);


    @Override
    protected void render(T v, float r, float renderTime) {
        if (renderTime < tDelayTime) {
            return;
        }

        trigger(v);

        renderingEnabled = false;
        processEnabled = false;
        detach();
    }


    @Override
    protected void release(T v) {
    }
}
