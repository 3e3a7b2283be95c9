/*
 * Runs the whole UI engine as one libGDX Stage that owns the running scene, a stack of scenes, the
 * scheduler, the action manager, the key dispatcher and the shared sprite batch, and sends both
 * rendering and input through them. Each draw call updates actions and the scheduler by the frame
 * delta, swaps in any pending scene, then visits the current scene and the overlay inside one
 * batch begin/end and one MatrixStack push/pop. runWithScene, pushScene and replaceScene only
 * record a pending scene, which takes over at the start of the next rendered frame. Input replaces
 * Stage's own handling: hit tests go to the current scene, touch-down fires on the hit node, and
 * drags and touch-ups go only to listeners kept in a private touch focus list. The stage is a
 * lazily built singleton, and its dispose also resets the engine's other global managers.
 */
package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.loader.ObjLoader;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.UBJsonReader;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.milarix.uiengine.actions.ActionManager;
import com.milarix.uiengine.events.KeyEventDispatcher;
import com.milarix.uiengine.events.TouchEvent;
import com.milarix.uiengine.graphics.SpriteBatch;
import com.milarix.uiengine.graphics.TextureCache;
import com.milarix.uiengine.math.MatrixStack;
import com.milarix.uiengine.scheduler.Scheduler;
import com.milarix.uiengine.shaders.ShaderManager;
import com.milarix.uiengine.transitions.UITransition;
import com.milarix.uiengine.utils.AutoReleaseManager;
import com.milarix.uiengine.utils.FileResolver;
import com.milarix.uiengine.utils.ImeDispatcher;
import com.milarix.uiengine.utils.NotificationCenter;
import com.milarix.uiengine.utils.UIConfiguration;
import com.milarix.uiengine.utils.UIException;

/**
 * UIStage, represents the whole Engine.
 */
public final class UIStage extends Stage
{
    /**
     * Used as the log tag for the GL info and the pause/resume debug messages.
     */
    private static final String TAG = UIStage.class.getSimpleName();

    /** debug flag */
    public static boolean debugMode = false;

    // ---duration time----//
    private float deltaTime;

    /**
     * Reference to the currently running Scene.
     */
    private SceneRoot currentScene;

    /**
     * Reference to the next pending Scene. It becomes the running Scene at the start of the next rendered frame.
     */
    private SceneRoot nextScene;

    /**
     * Reference to a optional overlay Node, which is drawn on top of the currently running Scene.
     */
    private Node overlay;
    /**
     * Built on the first getInstance call and cleared by destroyInstance after dispose.
     */
    private static UIStage instance;

    /**
     * Created on first use by getModelBatch and disposed in dispose only if it was ever created.
     */
    private ModelBatch modelBatch;
    /**
     * The three loaders are created lazily by their getters; dispose only drops the references.
     */
    private ObjLoader assetLoader;
    private G3dModelLoader g3dModelLoader;
    private G3dModelLoader objModelLoader;

    // -------preference part -----//

    private boolean displayStats;

    // -------system part --------//

    private boolean inputBlocked, inputDisabled;

    // -------misc part --------//

    /** whether the Stage is in the paused mode */
    private boolean paused;

    /** request exit later */
    private boolean exitRequested;
    /** Avoid to reach exit more than once */
    private boolean exitStarted;

    /** replacing Scene flag. If it is true, then replace the Scene */
    private boolean replacingScene;

    /** request one more rendering when rendering is not continuous */
    private boolean renderRequested;

    // ------render part -----//

    /** The interval between two frames, taken from the "engine.fps" preference. */
    private float animationInterval;

    /**
     * The last entry is the pending or running scene: pushScene appends, and replaceScene
     * overwrites the last slot. switchScene disposes an outgoing scene only when it is no longer
     * in this list, matched by identity.
     */
    private Array<SceneRoot> sceneStack;
    /**
     * Shared by every scene and overlay visit; draw begins and ends it once per frame around
     * renderFrame.
     */
    private SpriteBatch sceneRenderer;

    // -----Notable Modules---------//
    private Scheduler scheduler;
    /**
     * Both the action manager and the scheduler advance only inside renderFrame, so they stop
     * while the stage is paused.
     */
    private ActionManager actionManager;
    /**
     * Bound to this stage through setKeypadDispatcher; keyDown and keyUp forward to it unless
     * input is disabled.
     */
    private KeyEventDispatcher keypadDispatcher;

    // -----test part------- //
    private BitmapFont spriteBatch;
    /**
     * Created only when displayStats is set, together with the BitmapFont in spriteBatch, and used
     * only to draw the stats text.
     */
    private com.badlogic.gdx.graphics.g2d.SpriteBatch statsText;

    // -----input part: Stage keeps these private------- //
    private final Vector2 tempCoords = new Vector2();
    /**
     * Per-pointer state indexed by the pointer number, so touch callbacks need pointers in the
     * range 0 to 19.
     */
    private final Actor[] pointerOverActors = new Actor[20];
    /**
     * Set by touchDown and cleared by touchUp; act reads it to choose between firing a final exit
     * and refreshing the actor under the pointer.
     */
    private final boolean[] pointerTouched = new boolean[20];
    /**
     * The last screen coordinates seen for each pointer, written by touchDown, touchDragged and
     * touchUp and read by act.
     */
    private final int[] pointerScreenX = new int[20];
    private final int[] pointerScreenY = new int[20];
    private int mouseScreenX, mouseScreenY;
    /**
     * Updated in act only on the Desktop, Applet and WebGL platforms, using pointer -1 for the
     * mouse.
     */
    private Actor mouseOverActor;
    /**
     * An ordered SnapshotArray, so the begin/end pairs in the touch handlers let listeners add or
     * remove focuses while the list is being walked.
     */
    private final SnapshotArray<TouchFocus> touchFocuses = new SnapshotArray<TouchFocus>(true, 4, TouchFocus.class);

    /** Constructor, only called once */
    private UIStage()
    {
        // Uses the current backbuffer size as the virtual size.
        this(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
    }

    private UIStage(float virtualWidth, float virtualHeight, boolean stretch)
    {
        // The viewport fixes only the virtual size; its camera is replaced right after by the one
        // built in createCamera.
        super(new ScalingViewport(stretch ? Scaling.fit : Scaling.stretch, virtualWidth, virtualHeight));

        // From here on all libGDX input goes to the overridden key and touch methods of this
        // class.
        Gdx.input.setInputProcessor(this);

        // Has to run before the displayStats check at the end of the constructor, because it sets
        // that flag and animationInterval.
        loadPreferences();

        // init Camera
        getViewport().setCamera(createCamera());

        // init Matrix
        MatrixStack.init();

        // init Stacks
        sceneStack = new Array<SceneRoot>(true, 4);

        sceneRenderer = new SpriteBatch(100, 1, null);

        // init Managers
        scheduler = new Scheduler();
        actionManager = new ActionManager();
        keypadDispatcher = new KeyEventDispatcher();
        // The field already holds this dispatcher, so setKeypadDispatcher detaches it and then
        // attaches it again to this stage.
        setKeypadDispatcher(keypadDispatcher);
        
        // init AutoRelease
		AutoReleaseManager.getInstance().pushPool();

		// query GL info
        UIConfiguration.getInstance().loadGlInfo();
		// Logs the GL info that loadGlInfo just gathered.
		Gdx.app.log(TAG, UIConfiguration.getInstance().toString());
        // set up for 3D
        setDepthTest(false);

        // set up for the stats text
        if (displayStats)
        {
            spriteBatch = new BitmapFont();
            statsText = new com.badlogic.gdx.graphics.g2d.SpriteBatch(100);
        }
    }

    // ----------------------------------init function-------------------------------//
    public static UIStage getInstance()
    {
        // The constructor reads the screen size, preferences and GL state, so the first call must
        // come after libGDX has set up Gdx.graphics and Gdx.app.
        if (instance == null)
        {
            instance = new UIStage();
        }

        return instance;
    }

    public static void destroyInstance()
    {
        if (instance != null)
        {
            // Clearing the reference after dispose makes the next getInstance build a fresh stage.
            instance.dispose();
            instance = null;
        }
    }

    public float getDeltaTime()
    {
        // Set at the start of each renderFrame, so it is the delta of the last rendered frame and
        // stays 0 before the first one.
        return deltaTime;
    }

    public SpriteBatch getSceneRenderer()
    {
        return sceneRenderer;
    }

    public ModelBatch getModelBatch()
    {
        if (modelBatch == null)
        {
            modelBatch = new ModelBatch();
        }

        return modelBatch;
    }

    public ObjLoader getAssetLoader()
    {
        if (assetLoader == null)
        {
            assetLoader = new ObjLoader();
        }

        return assetLoader;
    }

    public G3dModelLoader getG3dModelLoader()
    {
        if (g3dModelLoader == null)
        {
            // Reads models with the text JsonReader.
            g3dModelLoader = new G3dModelLoader(new JsonReader());
        }

        return g3dModelLoader;
    }

    public G3dModelLoader getObjModelLoader()
    {
        if (objModelLoader == null)
        {
            // Reads models with UBJsonReader, the binary JSON form.
            objModelLoader = new G3dModelLoader(new UBJsonReader());
        }

        return objModelLoader;
    }

    public SceneRoot getCurrentScene()
    {
        return currentScene;
    }

    public boolean isReplacingScene()
    {
        // True from replaceScene until the next pushScene; switchScene reads it to decide whether
        // the outgoing scene is cleaned up.
        return replacingScene;
    }

    public ActionManager getActionManager()
    {
        return actionManager;
    }

    public Scheduler getScheduler()
    {
        return scheduler;
    }

    public void setKeypadDispatcher(KeyEventDispatcher dispatcher)
    {
        if (keypadDispatcher != null)
        {
            // Detaches the old dispatcher first so that it no longer refers to this stage.
            keypadDispatcher.setStage((UIStage) null);
        }

        keypadDispatcher = dispatcher;

        if (keypadDispatcher != null)
        {
            keypadDispatcher.setStage(this);
        }
    }

    public KeyEventDispatcher getKeypadDispatcher()
    {
        return keypadDispatcher;
    }

    public void setInputBlocked(boolean v)
    {
        // While set, hitTestScene returns null, so touch-down goes to the root and hover tracking
        // sees no actor.
        inputBlocked = v;
    }

    public void setInputDisabled(boolean v)
    {
        // Only stops key events from reaching the dispatcher; touches are not affected.
        inputDisabled = v;
    }

    public boolean isInputDisabled()
    {
        return inputDisabled;
    }

    public void setDepthTest(boolean isDepthTest)
    {
        // Issues the depth state straight to the current GL20 context, so it has to be called on
        // the render thread.
        com.badlogic.gdx.graphics.GL20 GL = Gdx.gl20;

        if (isDepthTest)
        {
            GL.glClearDepthf(1.0f);
            // GL_DEPTH_TEST
            GL.glEnable(2929);
            // GL_LEQUAL
            GL.glDepthFunc(515);
        }
        else
        {
            GL.glDisable(2929);
        }
    }

    // ---------------------------------private function---------------------------------//
    private void loadPreferences()
    {
        // Both settings come from the "ui.engine" preferences store.
        Preferences pref = Gdx.app.getPreferences("ui.engine");
        displayStats = pref.getBoolean("engine.display_stats", false);

        // For example, 60 gives an interval of about 0.0167 s; a missing or non-positive value
        // leaves animationInterval at 0.
        final float fps = pref.getFloat("engine.fps", 0.0f);
        if (fps > 0.0f)
        {
            animationInterval = 1.0f / fps;
        }
    }

    @Override
    public void dispose()
    {
        // cleanup
        if (currentScene != null)
        {
            // Only the running scene gets onExit, cleanup and dispose; other scenes in the stack
            // are just dropped from the list.
            currentScene.onExit();

            // just cleanup running Scene.
            currentScene.cleanup();
            currentScene.dispose();
            currentScene = null;
        }

        // A pending scene that never ran is dropped without being disposed.
        nextScene = null;

        if (sceneStack != null)
        {
            sceneStack.clear();
            sceneStack = null;
        }

        if (overlay != null)
        {
            overlay.dispose();
            overlay = null;
        }

        if (actionManager != null)
        {
            actionManager.dispose();
            actionManager = null;
        }

        if (scheduler != null)
        {
            scheduler.dispose();
            scheduler = null;
        }

        if (keypadDispatcher != null)
        {
            keypadDispatcher.dispose();
            keypadDispatcher = null;
        }

        if (sceneRenderer != null)
        {
            sceneRenderer.dispose();
            sceneRenderer = null;
        }
        if (modelBatch != null)
        {
            modelBatch.dispose();
            modelBatch = null;
        }

        if (spriteBatch != null)
        {
            spriteBatch.dispose();
            spriteBatch = null;
        }

        if (statsText != null)
        {
            statsText.dispose();
            statsText = null;
        }

        // free the references
        assetLoader = null;
        g3dModelLoader = null;
        objModelLoader = null;

        // The global managers are reset after the stage's own resources are released; popPool
        // balances the pushPool made in the constructor.
        MatrixStack.destroy();
        TextureCache.reset();
        ShaderManager.destroy();
        FileResolver.reset();
        NotificationCenter.reset();
        ImeDispatcher.reset();
        UIConfiguration.release();
        AutoReleaseManager.getInstance().popPool();
        AutoReleaseManager.reset();

        // Stage's own dispose runs last, after every engine resource is released.
        super.dispose();
    }

    @Override
    public void draw()
    {
        // normal Engine render function
        if (!exitRequested)
        {
            // While paused nothing is cleared, updated or drawn, because the clear and all updates
            // happen inside renderFrame.
            if (!paused)
            {
                Camera camera = getCamera();
                // The camera is updated before its combined matrix is handed to the batch.
                camera.update();
                
                sceneRenderer.setProjectionMatrix(camera.combined);
                sceneRenderer.begin();
                
                renderFrame();

                sceneRenderer.end();

                // Runs once per rendered frame, after the batch has ended.
                AutoReleaseManager.getInstance().popPool();

                if (displayStats)
                {
                    statsText.begin();
                    // Draws through the BitmapFont into its own batch after the scene batch has
                    // ended, with the text anchored at (20, 30).
                    spriteBatch.draw(statsText,
                            "fps: " + Gdx.graphics.getFramesPerSecond() + "\n java heap: " + Gdx.app.getJavaHeap()
                                    + "\n native heap: " + Gdx.app.getNativeHeap() + "\n render call: "
                                    + sceneRenderer.renderCalls, 20.0f, 30.0f);
                    statsText.end();
                }
            }
        }
        else
        {
            // exit Engine.
            if (instance != null && !exitStarted)
            {
                // exitStarted ensures Gdx.app.exit is called only once, even if draw runs again
                // before the application stops.
                exitRequested = true;
                exitStarted = true;
                Gdx.app.exit();
            }
        }
    }

    @Override
    public boolean keyDown(int keyCode)
    {
        // keypad dispatch event
        if (!inputDisabled)
        {
            if (keypadDispatcher != null)
            {
                // Dispatch depends only on inputDisabled; inputBlocked has no effect on keys.
                keypadDispatcher.dispatchKeyEvent(keyCode, InputEvent.Type.keyDown);
            }
        }

        // return true for keypadDispatcher
        return true;
    }

    @Override
    public boolean keyUp(int keyCode)
    {
        // keypad dispatch event
        if (!inputDisabled)
        {
            if (keypadDispatcher != null)
            {
                keypadDispatcher.dispatchKeyEvent(keyCode, InputEvent.Type.keyUp);
            }
        }

        // Always reports the key as consumed, even when input is disabled.
        return true;
    }

    @Override
    public boolean keyTyped(char character)
    {
        // Typed characters are consumed and never dispatched.
        return true;
    }

    @Override
    public Vector2 screenToStageCoordinates(Vector2 screenXY)
    {
        // flip the y axis
        screenXY.y = Gdx.graphics.getHeight() - screenXY.y;

        // Flips y in place on the passed vector, with no viewport scaling; for example, on a
        // 1080-pixel-high screen, screen y 100 becomes stage y 980.
        return screenXY;
    }

    @Override
    public Actor hit(float x, float y, boolean touchable)
    {
        // Routes every Stage hit test through the current scene instead of the root actor.
        return hitTestScene(x, y, touchable);
    }

    public Node hitTestScene(float x, float y, boolean touchable)
    {
        // Returns null when input is blocked or no scene is running yet.
        if (!inputBlocked && currentScene != null)
        {
            return currentScene.hitTestChildren(x, y, touchable);
        }

        return null;
    }

    @Override
    public void act(float delta)
    {
        // Replaces Stage.act without calling it, so the actors themselves are not acted here; this
        // only keeps the hover state of each pointer up to date.
        int len = pointerOverActors.length;

        for (int i = 0; i < len; i++)
        {
            Actor over = pointerOverActors[i];

            if (!pointerTouched[i])
            {
                // Touch up.
                if (over != null)
                {
                    pointerOverActors[i] = null;
                    // Uses the last coordinates stored for the lifted pointer, so the exit is
                    // reported where the touch went up.
                    screenToStageCoordinates(tempCoords.set(pointerScreenX[i], pointerScreenY[i]));

                    // The pooled event is freed right after firing, so listeners must not keep it.
                    TouchEvent event = Pools.obtain(TouchEvent.class);
                    event.setType(InputEvent.Type.exit);
                    event.setStage(this);
                    event.setStageX(tempCoords.x);
                    event.setStageY(tempCoords.y);
                    // The related actor here is the actor being left, and the event is fired on it
                    // once before the slot is cleared.
                    event.setRelatedActor(over);
                    event.setPointer(i);
                    over.fire(event);
                    Pools.free(event);
                }
            }
            else
            {
                // Update touchOver
                pointerOverActors[i] = fireEnterAndExit(over, pointerScreenX[i], pointerScreenY[i], i);
            }
        }

        // Mouse hover is tracked only on platforms that have a mouse cursor, with pointer -1
        // marking the mouse.
        final Application.ApplicationType plat = Gdx.app.getType();
        if (plat == Application.ApplicationType.Desktop || plat == Application.ApplicationType.Applet
                || plat == Application.ApplicationType.WebGL)
        {
            mouseOverActor = fireEnterAndExit(mouseOverActor, mouseScreenX, mouseScreenY, -1);
        }
    }

    /**
     * Returns the actor now under (x, y) and fires events only when it changed. For example, with
     * t = A and hit = B, A gets exit related to B, B gets enter related to A, and B is returned;
     * one pooled event serves both.
     */
    protected Actor fireEnterAndExit(Actor t, int x, int y, int pointer)
    {
        screenToStageCoordinates(tempCoords.set(x, y));
        Actor hit = hitTestScene(tempCoords.x, tempCoords.y, true);

        // Exit over.
        if (hit != t)
        {
            TouchEvent event = Pools.obtain(TouchEvent.class);
            event.setStage(this);
            event.setStageX(tempCoords.x);
            event.setStageY(tempCoords.y);
            event.setPointer(pointer);

            if (t != null)
            {
                event.setType(InputEvent.Type.exit);
                event.setRelatedActor(hit);
                t.fire(event);
            }

            if (hit != null)
            {
                event.setType(InputEvent.Type.enter);
                event.setRelatedActor(t);
                hit.fire(event);
            }

            Pools.free(event);
            t = hit;
        }

        return t;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        // Touches outside the viewport are neither recorded nor dispatched, so act never tracks
        // that pointer as down.
        if (!isInsideViewport(x, y))
        {
            return false;
        }

        // The pointer is recorded before dispatch so that the next act can track which actor it is
        // over.
        pointerTouched[pointer] = true;
        pointerScreenX[pointer] = x;
        pointerScreenY[pointer] = y;
        screenToStageCoordinates(tempCoords.set(x, y));

        TouchEvent event = Pools.obtain(TouchEvent.class);
        event.setType(InputEvent.Type.touchDown);
        event.setStage(this);
        event.setStageX(tempCoords.x);
        event.setStageY(tempCoords.y);
        event.setPointer(pointer);
        event.setButton(button);

        // The hit uses the same flipped stage coordinates carried by the event.
        Actor target = hitTestScene(tempCoords.x, tempCoords.y, true);

        if (target == null)
        {
            // With no hit, or with input blocked, the root receives the event so that stage-level
            // listeners still see it.
            target = getRoot();
        }

        // do dispatcher
        target.fire(event);

        // The handled flag is read before the event goes back to the pool, where it gets reset.
        boolean handled = event.isHandled();
        Pools.free(event);

        return handled;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        // Coordinates are stored even when no focus exists, so hover tracking in act stays current
        // during a drag.
        pointerScreenX[pointer] = x;
        pointerScreenY[pointer] = y;

        // Drags reach only listeners that took touch focus, usually during touch-down; without any
        // focus the drag is not consumed.
        if (touchFocuses.size == 0)
        {
            return false;
        }

        screenToStageCoordinates(tempCoords.set(x, y));

        TouchEvent event = Pools.obtain(TouchEvent.class);
        event.setType(InputEvent.Type.touchDragged);
        event.setStage(this);
        event.setStageX(tempCoords.x);
        event.setStageY(tempCoords.y);
        event.setPointer(pointer);
        // Iterates a snapshot so that listeners may change the focus list from inside handle.
        TouchFocus[] focuses = touchFocuses.begin();
        for (int i = 0, n = touchFocuses.size; i < n; i++)
        {
            TouchFocus focus = focuses[i];

            if (focus.pointer != pointer)
            {
                continue;
            }

            event.setTarget(focus.target);
            event.setListenerActor(focus.listenerActor);

            // The event is marked handled if any matching focus listener reports it handled.
            if (focus.listener.handle(event))
            {
                event.handle();
            }
        }

        touchFocuses.end();

        boolean handled = event.isHandled();
        Pools.free(event);

        return handled;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {
        // The pointer is marked up before the focus check, so the next act fires the final exit
        // for that pointer.
        pointerTouched[pointer] = false;
        pointerScreenX[pointer] = x;
        pointerScreenY[pointer] = y;

        if (touchFocuses.size == 0)
        {
            return false;
        }

        screenToStageCoordinates(tempCoords.set(x, y));

        TouchEvent event = Pools.obtain(TouchEvent.class);
        event.setType(InputEvent.Type.touchUp);
        event.setStage(this);
        event.setStageX(tempCoords.x);
        event.setStageY(tempCoords.y);
        event.setPointer(pointer);
        event.setButton(button);
        TouchFocus[] focuses = touchFocuses.begin();
        for (int i = 0, n = touchFocuses.size; i < n; i++)
        {
            TouchFocus focus = focuses[i];

            if (focus.pointer != pointer)
            {
                continue;
            }
            if (focus.button != button)
            {
                continue;
            }
            // A false result means the focus was already removed, for example by a listener
            // earlier in this loop, so it is not handled or freed twice.
            if (!touchFocuses.removeValue(focus, true))
            {
                continue;
            }

            event.setTarget(focus.target);
            event.setListenerActor(focus.listenerActor);

            if (focus.listener.handle(event))
            {
                event.handle();
            }

            // Freeing is safe during the walk because the snapshot array from begin still holds
            // the entry until end.
            Pools.free(focus);
        }

        touchFocuses.end();

        boolean handled = event.isHandled();
        Pools.free(event);

        return handled;
    }

    @Override
    public void cancelTouchFocusExcept(EventListener listener, Actor actor)
    {
        TouchEvent event = Pools.obtain(TouchEvent.class);
        event.setStage(this);
        event.setType(InputEvent.Type.touchUp);
        // Coordinates of Integer.MIN_VALUE place the touch-up far outside every actor, so
        // listeners see it as ending outside.
        event.setStageX(Integer.MIN_VALUE);
        event.setStageY(Integer.MIN_VALUE);
        TouchFocus[] items = touchFocuses.begin();

        // cancel every focus except the one of the given listener and actor
        for (int i = 0, n = touchFocuses.size; i < n; i++)
        {
            TouchFocus focus = items[i];

            // Only the focus that matches both this listener and this actor survives; all others
            // receive a touch-up and are removed.
            if (focus.listener == listener && focus.listenerActor == actor)
            {
                continue;
            }
            if (!touchFocuses.removeValue(focus, true))
            {
                continue;
            }

            event.setTarget(focus.target);
            event.setListenerActor(focus.listenerActor);

            event.setPointer(focus.pointer);
            event.setButton(focus.button);
            // The listener's result is ignored, since a cancelled touch reports nothing back.
            focus.listener.handle(event);
        }

        touchFocuses.end();
        Pools.free(event);
    }

    // ---------------------------------public function----------------------------------//
    /** once this command is called, the stage will render once */
    public void requestRender()
    {
        // renderFrame consumes and clears this flag on every rendered frame.
        renderRequested = true;
    }

    /** pause - Call it when the application is in background mode, will stop rendering */
    public void pause()
    {
        if (!paused)
        {
            Gdx.app.debug(TAG, "UIStage: pause");
            
            // The background notification is posted before the scene's onPause, while resume does
            // the reverse, so the two orders mirror each other.
            NotificationCenter.getInstance().postNotification("msg_come_to_background");

            if (currentScene != null)
            {
                currentScene.onPause();
            }

            // From here draw skips all updates and rendering until resume clears the flag.
            paused = true;
        }
    }

    /** resume - Call it when the application is in foreground mode, will resume rendering */
    public void resume()
    {
        if (paused)
        {
            Gdx.app.debug(TAG, "UIStage: resume");

            if (currentScene != null)
            {
                currentScene.onResume();
            }
            
            NotificationCenter.getInstance().postNotification("msg_come_to_foreground");

            paused = false;
        }
    }

    /** the main loop for updating a frame */
    private void renderFrame()
    {
        // This delta drives both the action manager and the scheduler for this frame.
        deltaTime = Gdx.graphics.getDeltaTime();

        // process time management
        actionManager.update(deltaTime);
        scheduler.update(deltaTime);

        // Draw the scene
        Gdx.gl20.glDepthMask(true);
        // GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT
        Gdx.gl20.glClear(16640);

        // The switch happens after actions and the scheduler have run, so a scene pushed by them
        // during this frame is drawn in this same frame.
        if (nextScene != null)
        {
            switchScene();
        }

        // The push and pop are balanced around the visits, so transforms from one frame do not
        // carry into the next.
        MatrixStack.push();

        if (currentScene != null)
        {
            currentScene.visit(sceneRenderer);
        }

        if (overlay != null)
        {
            // The overlay is visited after the scene, so it is drawn on top.
            overlay.visit(sceneRenderer);
        }

        MatrixStack.pop();

        // With non-continuous rendering, a pending requestRender asks libGDX for one more frame;
        // the flag is then cleared whether or not a request was made.
        if (!Gdx.graphics.isContinuousRendering() && renderRequested)
        {
            Gdx.graphics.requestRendering();
        }

        renderRequested = false;
    }

    public void runWithScene(SceneRoot scene)
    {
        if (scene == null)
        {
            throw new UIException("The scene should not be null");
        }

        if (currentScene != null)
        {
            throw new UIException(
                    "This command can only be used to start the Stage. There is already a scene present.");
        }

        // The scene becomes pending only; currentScene stays null until the next rendered frame
        // runs switchScene.
        pushScene(scene);

        // If it is Android, apply the configured animation interval.
        if (Gdx.graphics instanceof AndroidGraphics)
        {
            AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
            // Only on Android: for example, an interval of 1/30 gives 30 frames per second, and an
            // interval of 0 passes 0.
            graphics.setForegroundFPS(animationInterval > 0 ? Math.round(1 / animationInterval) : 0);
        }
    }

    public void replaceScene(SceneRoot scene)
    {
        if (scene == null)
        {
            throw new UIException("The scene should not be null");
        }

        if (currentScene == null)
        {
            throw new UIException("Use runWithScene: instead to start the stage.");
        }

        // With this set, switchScene cleans up the outgoing scene.
        replacingScene = true;

        // Only mark it as pending; it becomes the running Scene in the next rendered frame.
        sceneStack.set(sceneStack.size - 1, scene);
        nextScene = scene;
    }

    public void pushScene(SceneRoot scene)
    {
        if (scene == null)
        {
            throw new UIException("The scene should not be null.");
        }

        // After a push the outgoing scene stays in the stack, so switchScene pauses and exits it
        // but neither cleans it up nor disposes it.
        replacingScene = false;

        // Only mark it as pending; it becomes the running Scene in the next rendered frame.
        sceneStack.add(scene);
        nextScene = scene;
    }

    // ---------------------------------callback function--------------------------------//

    private void switchScene()
    {
        // Both checks are taken before the swap: a transition coming in skips the exit of the
        // current scene, and a transition going out skips onEnter and onResume of the new one.
        final boolean runningIsTransition = currentScene instanceof UITransition;
        final boolean newIsTransition = nextScene instanceof UITransition;

        // If it is not a transition, call onExit
        if (!newIsTransition && currentScene != null)
        {
            currentScene.onPause();
            currentScene.onExit();

            if (replacingScene)
            {
                // If we replace scene, mark it as cleanup.
                currentScene.cleanup();
            }

            // Uses an identity check.
            if (!sceneStack.contains(currentScene, true))
            {
                // If we do not contain this scene, mark it as disposed.
                currentScene.dispose();
            }
        }

        // Only now does the pending scene become current; nextScene is cleared so that the switch
        // runs once.
        currentScene = nextScene;
        nextScene = null;

        if (!runningIsTransition && currentScene != null)
        {
            currentScene.onEnter();
            currentScene.onResume();
        }
    }

    // ---------------------------------touch focus--------------------------------------//
    // Stage keeps its touch focus list private, so the engine keeps its own for its touch events.

    @Override
    public void addTouchFocus(EventListener listener, Actor listenerActor, Actor target, int pointer, int button)
    {
        // Focuses come from a pool and go back to it in touchUp and removeTouchFocus.
        TouchFocus focus = Pools.obtain(TouchFocus.class);
        focus.listener = listener;
        focus.listenerActor = listenerActor;
        focus.target = target;
        focus.pointer = pointer;
        focus.button = button;
        touchFocuses.add(focus);
    }

    @Override
    public void removeTouchFocus(EventListener listener, Actor listenerActor, Actor target, int pointer, int button)
    {
        // Walks backwards so that removeIndex does not skip entries, which removes every duplicate
        // that matches all five fields.
        for (int i = touchFocuses.size - 1; i >= 0; i--)
        {
            TouchFocus focus = touchFocuses.get(i);
            if (focus.listener == listener && focus.listenerActor == listenerActor && focus.target == target
                    && focus.pointer == pointer && focus.button == button)
            {
                touchFocuses.removeIndex(i);
                Pools.free(focus);
            }
        }
    }

    @Override
    public void cancelTouchFocus(Actor listenerActor)
    {
        TouchEvent event = Pools.obtain(TouchEvent.class);
        event.setStage(this);
        event.setType(InputEvent.Type.touchUp);
        event.setStageX(Integer.MIN_VALUE);
        event.setStageY(Integer.MIN_VALUE);

        TouchFocus[] items = touchFocuses.begin();
        for (int i = 0, n = touchFocuses.size; i < n; i++)
        {
            TouchFocus focus = items[i];
            // Skips focuses of other actors and those already removed during this walk.
            if (focus.listenerActor != listenerActor || !touchFocuses.removeValue(focus, true))
            {
                continue;
            }
            event.setTarget(focus.target);
            event.setListenerActor(focus.listenerActor);
            event.setPointer(focus.pointer);
            event.setButton(focus.button);
            focus.listener.handle(event);
        }
        touchFocuses.end();
        Pools.free(event);
    }

    /** A listener that holds a pointer until its touch up, as in Stage. */
    public static final class TouchFocus implements Pool.Poolable
    {
        /**
         * The fields are written by addTouchFocus and read by the touch handlers of this class.
         */
        EventListener listener;
        Actor listenerActor, target;
        int pointer, button;

        @Override
        public void reset()
        {
            // Clearing the references keeps pooled focuses from holding actors and listeners;
            // pointer and button are overwritten on the next addTouchFocus.
            listener = null;
            listenerActor = null;
            target = null;
        }
    }

    // -----------------------------------misc function----------------------------------//

    /** Create the camera for the 3D rendering */
    private Camera createCamera()
    {
        final float w = Gdx.graphics.getWidth();
        final float h = Gdx.graphics.getHeight();
        // The far plane grows in proportion to the screen height.
        final float far = (h * 2.0f / 1.1566f);
        
        // The camera distance is half the height divided by the tangent of a fixed angle, so it
        // also grows linearly with the height.
        final float center = (float) (h / 2 / Math.tan(0.5846852660179138));

        // The camera has a 67-degree field of view and a viewport the size of the screen.
        PerspectiveCamera camera = new PerspectiveCamera(67, w, h);
        camera.near = 0.1f;
        camera.far = far;
        camera.direction.set(0f, 0f, -1.0f);
        // The camera sits over the screen center looking down -z; for example, a 1920 by 1080
        // screen puts it at (960, 540, center).
        camera.position.set(w / 2.0f, h / 2.0f, center);
        camera.up.set(0, 1, 0);
        
        return camera;
    }

}
