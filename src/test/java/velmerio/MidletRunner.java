/*
 * Hosts the tests under JUnit 4. tests() starts the headless host, waits for its MIDlet and builds
 * one test instance through that MIDlet's class loader, once and under the runner's lock.
 * getChildren and runChild both go through tests(), so whichever JUnit calls first pays for the
 * start-up, and every test shares that one instance. runChild calls run() and then the test,
 * reports any throwable as a failure and always sends the finished event.
 */
package velmerio;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.midlet.MIDlet;

import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.ParentRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a test class inside MicroEmulator. The headless host starts the MIDlet once, and the test
 * class is loaded through the MIDlet's class loader, so that the names in it are the MIDlet's own
 * classes, rewritten as the host rewrites the MIDlet's. That loader keeps its own copies of JUnit
 * and of the host's classes, so the test class has no JUnit annotations: its public no-argument
 * methods are the tests, run in name order on one instance, whose run() comes before each. Each
 * is called by reflection once, as the loader can't load the callers that the JDK generates for
 * repeated calls. The instance gets the MIDlet and the host's view of the current MIDlet.
 */
public class MidletRunner extends ParentRunner<Method> {

    private Object tests;

    public MidletRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private synchronized Object tests() {
        if (tests == null) {
            try {
                Headless.main(new String[] {"--quiet", "--appclass", getName(), "velmerio.VelmeRio"});
                MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                // Polls up to 200 times at 50 ms, about ten seconds. If no MIDlet turns up, the
                // getClass call below throws NullPointerException, which the catch wraps like any
                // other failure.
                for (int i = 0; midlet == null && i < 200; i++) {
                    Thread.sleep(50);
                    midlet = MIDletBridge.getCurrentMIDlet();
                }
                Class<?> inMidlet = midlet.getClass().getClassLoader().loadClass(getName());
                // Read at each get(), so the tests see the host's current MIDlet as it changes,
                // not as it was here.
                Supplier<MIDlet> host = MIDletBridge::getCurrentMIDlet;
                tests = inMidlet.getConstructor(MIDlet.class, Supplier.class).newInstance(midlet, host);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return tests;
    }

    @Override
    protected List<Method> getChildren() {
        List<Method> children = new ArrayList<Method>();
        for (Method m : tests().getClass().getDeclaredMethods()) {
            // getDeclaredMethods skips inherited methods, and the public and no-argument checks
            // skip the helpers. run is left out because it is the hook called before each test.
            if (Modifier.isPublic(m.getModifiers()) && m.getParameterTypes().length == 0
                    && !m.getName().equals("run")) {
                children.add(m);
            }
        }
        // Plain string order, so t01 to t20 run in number order only because of their two-digit
        // prefixes.
        Collections.sort(children, Comparator.comparing(Method::getName));
        return children;
    }

    @Override
    protected Description describeChild(Method test) {
        return Description.createTestDescription(getTestClass().getJavaClass(), test.getName());
    }

    @Override
    protected void runChild(Method test, RunNotifier notifier) {
        Description description = describeChild(test);
        notifier.fireTestStarted(description);
        try {
            ((Runnable) tests()).run();
            test.invoke(tests());
        } catch (InvocationTargetException e) {
            notifier.fireTestFailure(new Failure(description, e.getCause()));
        } catch (Throwable e) {
            notifier.fireTestFailure(new Failure(description, e));
        } finally {
            notifier.fireTestFinished(description);
        }
    }
}
