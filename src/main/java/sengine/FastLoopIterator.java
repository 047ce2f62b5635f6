/*
 * Runs one frame over the entity tree in three phases: a walk, fixed-step processing, then
 * drawing. During the walk, process pushes each entity's inherited time multiplier and process and
 * render flags onto stacks, and post pops them. The stack tops therefore describe the current
 * entity's ancestors. The constructor's entries give the root a multiplier of 1 and both flags
 * true. Entities due for processing and entities to draw are queued during the walk and drained
 * afterwards by iterate.
 */
package sengine;

import sengine.graphics2d.Matrices;
import sengine.utils.ArrayStack;

/**
 * A basic game loop that iterates through the universe tree to process and draw
 * the entities.
 * 
 * <p>
 * It uses separate array stacks to maintain the traversing state.
 * </p>
 * 
 * @see Entity#r
 * @see Universe#fixedProcessInterval
 * @see Entity#timeMultiplier
 * @see Entity#processEnabled
 * 
 */
public class FastLoopIterator extends Entity.Iterator<Universe>
        implements Universe.LoopIterator {
    final ArrayStack.FloatStack multiplierStack = new ArrayStack.FloatStack();
    final ArrayStack.BooleanStack processEnabledStack = new ArrayStack.BooleanStack();
    final ArrayStack.BooleanStack renderingEnabledStack = new ArrayStack.BooleanStack();
    final ArrayStack<Entity<Universe>> processingStack = new ArrayStack<>((Class<Entity<Universe>>) (Class<?>) Entity.class);
    final ArrayStack<Entity<Universe>> renderingStack = new ArrayStack<>((Class<Entity<Universe>>) (Class<?>) Entity.class);
    final ArrayStack.BooleanStack wrapEnabledStack = new ArrayStack.BooleanStack();

    float delta = 0f;

    /**
     * Creates a <code>FastLoopIterator</code>.
     */
    public FastLoopIterator() {
        this.multiplierStack.push(1);
        this.processEnabledStack.push(true);
        this.renderingEnabledStack.push(true);
    }

    @Override
    boolean process(Universe universe, Entity<Universe> entity) {
        // The effective multiplier is the parent's value times the entity's own. For example, 0.5
        // under a parent at 2 gives 1, so a delta of 0.016 advances renderTime by 0.016.
        float timeMultiplier = this.multiplierStack.get(this.multiplierStack.size() - 1) * entity.timeMultiplier;
        entity.effectiveTimeMultiplier = timeMultiplier;
        this.multiplierStack.push(timeMultiplier);
        float renderDeltaTime = this.delta * timeMultiplier;
        entity.renderDeltaTime = renderDeltaTime;
        float renderTime = entity.renderTime + entity.renderDeltaTime;
        entity.renderTime = renderTime;

        boolean oldProcessEnabled = this.processEnabledStack.get(this.processEnabledStack.size() - 1);
        boolean processEnabled = oldProcessEnabled && entity.processEnabled;
        this.processEnabledStack.push(processEnabled);
        // A disabled entity is kept level with its render time, so the catch-up loop has no
        // backlog when it is re-enabled. An entity already processed past renderTime only gets its
        // interpolation r: lastProcessTime 1.1, renderTime 1.05 and interval 0.1 give r = 0.5.
        if (!processEnabled) {
            entity.r = 1;
            entity.lastProcessTime = renderTime;
        } else if (entity.lastProcessTime > renderTime) {
            entity.r = 1f - (entity.lastProcessTime - renderTime) / universe.fixedProcessInterval;
        } else {
            entity.r = 1;
            this.processingStack.push(entity);
        }

        boolean oldRenderingEnabled = this.renderingEnabledStack.get(this.renderingEnabledStack.size() - 1);
        boolean renderingEnabled = oldRenderingEnabled && entity.renderingEnabled;
        this.renderingEnabledStack.push(renderingEnabled);
        // A wrapping entity's null marker is pushed by post after its children, so its matrix push
        // spans the subtree. A non-wrapping entity gets an immediate null, so its push is popped
        // before any child draws.
        if (renderingEnabled) {
            this.wrapEnabledStack.push(entity.wrapEnabled);
            this.renderingStack.push(entity);
            if (!entity.wrapEnabled) this.renderingStack.push(null);
        }

        return true;
    }

    @Override
    void post(Universe universe, Entity<Universe> entity) {
        this.multiplierStack.pop();
        this.processEnabledStack.pop();
        // The short-circuit matters: wrapEnabledStack was pushed only for rendered entities, so it
        // is popped only when the rendering flag was true.
        if (this.renderingEnabledStack.pop() && this.wrapEnabledStack.pop()) {
            this.renderingStack.push(null);
        }
    }

    @Override
    public void iterate(Universe universe, float delta) {
        this.delta = delta;
        iterate(universe, universe);

        // Entities still behind their render time are compacted to the front and processed again
        for (int size = this.processingStack.size(); size > 0;) {
            int j = 0;
            for (int i = 0; i < size; ++i) {
                Entity<Universe> entity = this.processingStack.get(i);
                if (!entity.processEnabled) {
                    entity.lastProcessTime = entity.renderTime;
                } else {
                    // An entity queued at lastProcessTime 1.0 with renderTime 1.25 and interval
                    // 0.1 steps to 1.1, then 1.2, then 1.3, which leaves r = 0.5 after three
                    // steps.
                    entity.process(universe, entity.lastProcessTime += universe.fixedProcessInterval);
                    if (entity.lastProcessTime > entity.renderTime) {
                        entity.r = 1f - (entity.lastProcessTime - entity.renderTime) / universe.fixedProcessInterval;
                    } else this.processingStack.set(j++, entity);
                }
            }
            size = j;
        }
        this.processingStack.clear();

        for (int i = 0; i < this.renderingStack.size(); ++i) {
            Entity<Universe> entity = this.renderingStack.get(i);
            if (entity != null) {
                Matrices.push();
                // The matrix is pushed even if rendering was turned off during processing, so the
                // paired null still pops a matching entry.
                if (entity.renderingEnabled) entity.render(universe, entity.r, entity.renderTime);
            } else Matrices.pop();
        }
        this.renderingStack.clear();
    }
}
