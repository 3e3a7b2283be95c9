package com.milarix.uiengine.nodes;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.ah;
import com.badlogic.gdx.utils.n;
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
    private static UIStage instance;

    private com.badlogic.gdx.graphics.g3d.f modelBatch;
    private com.badlogic.gdx.graphics.g3d.loader.c assetLoader;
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

    private Array<SceneRoot> sceneStack;
    private SpriteBatch sceneRenderer;

    // -----Notable Modules---------//
    private Scheduler scheduler;
    private ActionManager actionManager;
    private KeyEventDispatcher keypadDispatcher;

    // -----test part------- //
    private BitmapFont spriteBatch;
    private com.milarix.uiengine.graphics.SpriteBatch statsText;

    /** Constructor, only called once */
    private UIStage()
    {
        this(Gdx.b.getWidth(), Gdx.b.getHeight(), false);
    }

    private UIStage(float virtualWidth, float virtualHeight, boolean stretch)
    {
        super(virtualWidth, virtualHeight, stretch, null);

        Gdx.d.setInputProcessor(this);

        loadPreferences();

        // init Camera
        a(createCamera());

        // init Matrix
        MatrixStack.init();

        // init Stacks
        sceneStack = new Array<SceneRoot>(true, 4);

        sceneRenderer = new SpriteBatch(100, 1, null);

        // init Managers
        scheduler = new Scheduler();
        actionManager = new ActionManager();
        keypadDispatcher = new KeyEventDispatcher();
        setKeypadDispatcher(keypadDispatcher);
        
        // init AutoRelease
		AutoReleaseManager.getInstance().pushPool();

		// query GL info
        UIConfiguration.getInstance().loadGlInfo();
		Gdx.a.log(TAG, UIConfiguration.getInstance().toString());
        // set up for 3D
        setDepthTest(false);

        // set up for the stats text
        if (displayStats)
        {
            spriteBatch = new BitmapFont();
            statsText = new com.milarix.uiengine.graphics.SpriteBatch(100);
        }
    }

    // ----------------------------------init function-------------------------------//
    public static UIStage getInstance()
    {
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
            instance.dispose();
            instance = null;
        }
    }

    public float getDeltaTime()
    {
        return deltaTime;
    }

    public SpriteBatch getSceneRenderer()
    {
        return sceneRenderer;
    }

    public com.badlogic.gdx.graphics.g3d.f getModelBatch()
    {
        if (modelBatch == null)
        {
            modelBatch = new com.badlogic.gdx.graphics.g3d.f();
        }

        return modelBatch;
    }

    public com.badlogic.gdx.graphics.g3d.loader.c getAssetLoader()
    {
        if (assetLoader == null)
        {
            assetLoader = new com.badlogic.gdx.graphics.g3d.loader.c();
        }

        return assetLoader;
    }

    public G3dModelLoader getG3dModelLoader()
    {
        if (g3dModelLoader == null)
        {
            g3dModelLoader = new G3dModelLoader(new n());
        }

        return g3dModelLoader;
    }

    public G3dModelLoader getObjModelLoader()
    {
        if (objModelLoader == null)
        {
            objModelLoader = new G3dModelLoader(new ah());
        }

        return objModelLoader;
    }

    public SceneRoot getCurrentScene()
    {
        return currentScene;
    }

    public boolean isReplacingScene()
    {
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
        inputBlocked = v;
    }

    public void setInputDisabled(boolean v)
    {
        inputDisabled = v;
    }

    public boolean isInputDisabled()
    {
        return inputDisabled;
    }

    public void setDepthTest(boolean isDepthTest)
    {
        com.badlogic.gdx.graphics.e GL = Gdx.j;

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
        Preferences pref = Gdx.a.getPreferences("ui.engine");
        displayStats = pref.getBoolean("engine.display_stats", false);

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
            currentScene.onExit();

            // just cleanup running Scene.
            currentScene.cleanup();
            currentScene.dispose();
            currentScene = null;
        }

        nextScene = null;

        if (sceneStack != null)
        {
            sceneStack.c();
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

        MatrixStack.destroy();
        TextureCache.destroy();
        ShaderManager.destroy();
        FileResolver.reset();
        NotificationCenter.destroyInstance();
        ImeDispatcher.reset();
        UIConfiguration.release();
        AutoReleaseManager.getInstance().popPool();
        AutoReleaseManager.destroyInstance();

        super.dispose();
    }

    @Override
    public void a()
    {
        // normal Engine render function
        if (!exitRequested)
        {
            if (!paused)
            {
                Camera camera = e();
                camera.a();
                
                sceneRenderer.setProjectionMatrix(camera.f);
                sceneRenderer.begin();
                
                renderFrame();

                sceneRenderer.end();

                AutoReleaseManager.getInstance().popPool();

                if (displayStats)
                {
                    statsText.b();
                    spriteBatch.a(statsText,
                            "fps: " + Gdx.b.getFramesPerSecond() + "\n java heap: " + Gdx.a.getJavaHeap()
                                    + "\n native heap: " + Gdx.a.getNativeHeap() + "\n render call: "
                                    + sceneRenderer.renderCalls, 20.0f, 30.0f);
                    statsText.c();
                }
            }
        }
        else
        {
            // exit Engine.
            if (instance != null && !exitStarted)
            {
                exitRequested = true;
                exitStarted = true;
                Gdx.a.exit();
            }
        }
    }

    @Override
    public boolean a(int keyCode)
    {
        // keypad dispatch event
        if (!inputDisabled)
        {
            if (keypadDispatcher != null)
            {
                keypadDispatcher.dispatchKeyEvent(keyCode, InputEvent.Type.keyDown);
            }
        }

        // return true for keypadDispatcher
        return true;
    }

    @Override
    public boolean b(int keyCode)
    {
        // keypad dispatch event
        if (!inputDisabled)
        {
            if (keypadDispatcher != null)
            {
                keypadDispatcher.dispatchKeyEvent(keyCode, InputEvent.Type.keyUp);
            }
        }

        return true;
    }

    @Override
    public boolean a(char character)
    {
        return true;
    }

    @Override
    public Vector2 a(Vector2 screenXY)
    {
        // flip the y axis
        screenXY.e = Gdx.b.getHeight() - screenXY.e;

        return screenXY;
    }

    @Override
    public Actor b(float x, float y, boolean touchable)
    {
        return hitTestScene(x, y, touchable);
    }

    public Node hitTestScene(float x, float y, boolean touchable)
    {
        if (!inputBlocked && currentScene != null)
        {
            return currentScene.hitTestChildren(x, y, touchable);
        }

        return null;
    }

    @Override
    public void a(float delta)
    {
        int len = g.length;

        for (int i = 0; i < len; i++)
        {
            Actor over = g[i];

            if (!h[i])
            {
                // Touch up.
                if (over != null)
                {
                    g[i] = null;
                    a(f_2.a(i_2[i], j[i]));

                    TouchEvent event = Pools.b(TouchEvent.class);
                    event.a(InputEvent.Type.exit);
                    event.a(this);
                    event.a(f_2.d);
                    event.b(f_2.e);
                    event.c(over);
                    event.a(i);
                    over.fire(event);
                    Pools.a(event);
                }
            }
            else
            {
                // Update touchOver
                g[i] = a(over, i_2[i], j[i], i);
            }
        }

        final Application.ApplicationType plat = Gdx.a.getType();
        if (plat == Application.ApplicationType.Desktop || plat == Application.ApplicationType.Applet
                || plat == Application.ApplicationType.WebGL)
        {
            m = a(m, k_3, l, -1);
        }
    }

    @Override
    protected Actor a(Actor t, int x, int y, int pointer)
    {
        a(f_2.a(x, y));
        Actor hit = hitTestScene(f_2.d, f_2.e, true);

        // Exit over.
        if (hit != t)
        {
            TouchEvent event = Pools.b(TouchEvent.class);
            event.a(this);
            event.a(f_2.d);
            event.b(f_2.e);
            event.a(pointer);

            if (t != null)
            {
                event.a(InputEvent.Type.exit);
                event.c(hit);
                t.fire(event);
            }

            if (hit != null)
            {
                event.a(InputEvent.Type.enter);
                event.c(t);
                hit.fire(event);
            }

            Pools.a(event);
            t = hit;
        }

        return t;
    }

    @Override
    public boolean a(int x, int y, int pointer, int button)
    {
        if ((x < a_4) || (x >= a_4 + c_3))
        {
            return false;
        }
        if ((y < b_3) || (y >= b_3 + d))
        {
            return false;
        }

        h[pointer] = true;
        i_2[pointer] = x;
        j[pointer] = y;
        a(f_2.a(x, y));

        TouchEvent event = Pools.b(TouchEvent.class);
        event.a(InputEvent.Type.touchDown);
        event.a(this);
        event.a(f_2.d);
        event.b(f_2.e);
        event.a(pointer);
        event.b(button);

        Actor target = hitTestScene(f_2.d, f_2.e, true);

        if (target == null)
        {
            target = e_3;
        }

        // do dispatcher
        target.fire(event);

        boolean handled = event.f();
        Pools.a(event);

        return handled;
    }

    @Override
    public boolean a(int x, int y, int pointer)
    {
        i_2[pointer] = x;
        j[pointer] = y;

        if (this.n.b == 0)
        {
            return false;
        }

        a(f_2.a(x, y));

        TouchEvent event = Pools.b(TouchEvent.class);
        event.a(InputEvent.Type.touchDragged);
        event.a(this);
        event.a(f_2.d);
        event.b(f_2.e);
        event.a(pointer);

        SnapshotArray<Stage.TouchFocus> touchFocuses = this.n;
        Stage.TouchFocus[] focuses = touchFocuses.d();
        for (int i = 0, n = touchFocuses.b; i < n; i++)
        {
            Stage.TouchFocus focus = focuses[i];

            if (focus.d != pointer)
            {
                continue;
            }

            event.a(focus.c);
            event.b(focus.b);

            if (focus.a.handle(event))
            {
                event.a();
            }
        }

        touchFocuses.e();

        boolean handled = event.f();
        Pools.a(event);

        return handled;
    }

    @Override
    public boolean b(int x, int y, int pointer, int button)
    {
        h[pointer] = false;
        i_2[pointer] = x;
        j[pointer] = y;

        if (this.n.b == 0)
        {
            return false;
        }

        a(f_2.a(x, y));

        TouchEvent event = Pools.b(TouchEvent.class);
        event.a(InputEvent.Type.touchUp);
        event.a(this);
        event.a(f_2.d);
        event.b(f_2.e);
        event.a(pointer);
        event.b(button);

        SnapshotArray<Stage.TouchFocus> touchFocuses = this.n;
        Stage.TouchFocus[] focuses = touchFocuses.d();
        for (int i = 0, n = touchFocuses.b; i < n; i++)
        {
            Stage.TouchFocus focus = focuses[i];

            if (focus.d != pointer)
            {
                continue;
            }
            if (focus.e != button)
            {
                continue;
            }
            if (!touchFocuses.c(focus, true))
            {
                continue;
            }

            event.a(focus.c);
            event.b(focus.b);

            if (focus.a.handle(event))
            {
                event.a();
            }

            Pools.a(focus);
        }

        touchFocuses.e();

        boolean handled = event.f();
        Pools.a(event);

        return handled;
    }

    @Override
    public void a(EventListener listener, Actor actor)
    {
        TouchEvent event = Pools.b(TouchEvent.class);
        event.a(this);
        event.a(InputEvent.Type.touchUp);
        event.a(-2.1474836E09F);
        event.b(-2.1474836E09F);

        SnapshotArray<Stage.TouchFocus> touchFocuses = this.n;
        Stage.TouchFocus[] items = touchFocuses.d();

        // cancel every focus except the one of the given listener and actor
        for (int i = 0, n = touchFocuses.b; i < n; i++)
        {
            Stage.TouchFocus focus = items[i];

            if (focus.a == listener && focus.b == actor)
            {
                continue;
            }
            if (!touchFocuses.c(focus, true))
            {
                continue;
            }

            event.a(focus.c);
            event.b(focus.b);

            event.a(focus.d);
            event.b(focus.e);
            focus.a.handle(event);
        }

        touchFocuses.e();
        Pools.a(event);
    }

    // ---------------------------------public function----------------------------------//
    /** once this command is called, the stage will render once */
    public void requestRender()
    {
        renderRequested = true;
    }

    /** pause - Call it when the application is in background mode, will stop rendering */
    public void pause()
    {
        if (!paused)
        {
            Gdx.a.debug(TAG, "UIStage: pause");
            
            NotificationCenter.getInstance().postNotification("msg_come_to_background");

            if (currentScene != null)
            {
                currentScene.onPause();
            }

            paused = true;
        }
    }

    /** resume - Call it when the application is in foreground mode, will resume rendering */
    public void resume()
    {
        if (paused)
        {
            Gdx.a.debug(TAG, "UIStage: resume");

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
        deltaTime = Gdx.b.getDeltaTime();

        // process time management
        actionManager.update(deltaTime);
        scheduler.update(deltaTime);

        // Draw the scene
        Gdx.j.glDepthMask(true);
        // GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT
        Gdx.j.glClear(16640);

        if (nextScene != null)
        {
            switchScene();
        }

        MatrixStack.push();

        if (currentScene != null)
        {
            currentScene.visit(sceneRenderer);
        }

        if (overlay != null)
        {
            overlay.visit(sceneRenderer);
        }

        MatrixStack.pop();

        if (!Gdx.b.isContinuousRendering() && renderRequested)
        {
            Gdx.b.requestRendering();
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

        pushScene(scene);

        // If it is Android, apply the configured animation interval.
        if (Gdx.b instanceof AndroidGraphics)
        {
            AndroidGraphics graphics = (AndroidGraphics) Gdx.b;
            graphics.setAnimationInterval(animationInterval);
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

        replacingScene = true;

        // Only mark it as pending; it becomes the running Scene in the next rendered frame.
        sceneStack.a(sceneStack.b - 1, scene);
        nextScene = scene;
    }

    public void pushScene(SceneRoot scene)
    {
        if (scene == null)
        {
            throw new UIException("The scene should not be null.");
        }

        replacingScene = false;

        // Only mark it as pending; it becomes the running Scene in the next rendered frame.
        sceneStack.a(scene);
        nextScene = scene;
    }

    // ---------------------------------callback function--------------------------------//

    private void switchScene()
    {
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

            if (!sceneStack.a(currentScene, true))
            {
                // If we do not contain this scene, mark it as disposed.
                currentScene.dispose();
            }
        }

        currentScene = nextScene;
        nextScene = null;

        if (!runningIsTransition && currentScene != null)
        {
            currentScene.onEnter();
            currentScene.onResume();
        }
    }

    // -----------------------------------misc function----------------------------------//

    /** Create the camera for the 3D rendering */
    private Camera createCamera()
    {
        final float w = Gdx.b.getWidth();
        final float h = Gdx.b.getHeight();
        final float far = (h * 2.0f / 1.1566f);
        
        final float center = (float) (h / 2 / Math.tan(0.5846852660179138));

        PerspectiveCamera camera = new PerspectiveCamera(67, w, h);
        camera.h = 0.1f;
        camera.i = far;
        camera.b.a(0f, 0f, -1.0f);
        camera.a.a(w / 2.0f, h / 2.0f, center);
        camera.c.a(0, 1, 0);
        
        return camera;
    }

}
