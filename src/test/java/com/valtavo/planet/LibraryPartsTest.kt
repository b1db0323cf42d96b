package com.valtavo.planet

import android.content.pm.Signature
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event.*
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import app.gatekeeper.GateKeeper
import app.gatekeeper.GateKeeperStore
import app.pem.HeaderEntry
import app.pem.PemObject
import app.pem.PemWriter
import app.coroutine.Builders
import app.coroutine.Jobs
import app.rx.RefCountObservable
import app.signature.SignatureHasher
import app.state.AesCipher
import app.state.SharedPrefs
import app.thread.MainThread
import app.thread.MainThreadDisposable
import channel.ChannelSentinels
import channel.Symbol
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.ArchLifecycleScopeProvider
import com.uber.autodispose.lifecycle.LifecycleEndedException
import dispatch.MainDispatcherHolder
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import util.compat.SuppressionHelper
import util.random.PlatformThreadLocalRandom
import util.random.RandomProvider
import java.io.StringWriter
import java.security.MessageDigest
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/** The library parts that no screen calls yet, each doing its job. */
@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    @Suppress("UNCHECKED_CAST")
    private fun block(f: suspend CoroutineScope.() -> Unit) = f as Function2<CoroutineScope, Continuation<Unit>, Any?>

    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun pemBlockHasHeadersAndWraps64CharBase64Lines() {
        val content = ByteArray(100) { it.toByte() }
        val header = HeaderEntry().apply { name = "Proc-Type"; value = "4,ENCRYPTED" }
        val out = StringWriter()
        PemWriter(out).use { it.writeObject(PemObject("RSA PRIVATE KEY", listOf(header), content)) }
        val b64 = Base64.getEncoder().encodeToString(content)
        assertEquals(listOf("-----BEGIN RSA PRIVATE KEY-----", "Proc-Type: 4,ENCRYPTED", "",
            b64.substring(0, 64), b64.substring(64, 128), b64.substring(128), "-----END RSA PRIVATE KEY-----", ""),
            out.toString().split(System.lineSeparator()))
        // No headers: no header block and no blank line.
        val plain = StringWriter()
        PemWriter(plain).use { it.writeObject(PemObject("X", byteArrayOf(1, 2, 3))) }
        assertEquals(listOf("-----BEGIN X-----", "AQID", "-----END X-----", ""), plain.toString().split(System.lineSeparator()))
    }

    @Test
    fun gatekeepersAreStoredReplacedAndReadPerAppId() {
        val store = GateKeeperStore()
        assertNull(store.getGateKeepers("app1"))
        store.putGateKeepers("app1", listOf(GateKeeper("a", true), GateKeeper("b", false), GateKeeper("a", false)))
        store.putGateKeepers("app2", emptyList())
        val first = store.getGateKeepers("app1")!!
        assertEquals(setOf(GateKeeper("a", false), GateKeeper("b", false)), first.toSet())
        assertEquals(emptyList<GateKeeper>(), store.getGateKeepers("app2"))
        store.putGateKeepers("app1", listOf(GateKeeper("c", true)))
        assertEquals(listOf(GateKeeper("c", true)), store.getGateKeepers("app1"))
        assertEquals(2, first.size)
    }

    @Test
    fun signatureHashIsBase64Sha1OfEachSignature() {
        val app = RuntimeEnvironment.getApplication()
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        if (info.signatures.isNullOrEmpty()) info.signatures = arrayOf(Signature("3082010a0282010100c0ffee"))
        val sig = info.signatures!![0]
        fun hash(s: Signature) =
            Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(s.toByteArray())) + "\n"
        assertEquals(hash(sig), SignatureHasher.getSignatureHash(app))
        val second = Signature("0a0b0c0d")
        info.signatures = arrayOf(sig, second)
        assertEquals(hash(sig) + ":" + hash(second), SignatureHasher.getSignatureHash(app))
    }

    @Test
    fun aesRoundTripInLowerCaseHex() {
        val aes = AesCipher()
        val text = """{"token":"abc","n":1}"""
        val hex = aes.encrypt(text)
        assertTrue(hex, hex.matches(Regex("([0-9a-f]{32})+")))
        assertEquals(text, aes.decrypt(hex))
        assertEquals(text, aes.decrypt(hex.uppercase()))
        assertEquals("", aes.decrypt("00".repeat(15)))
    }

    @Test
    fun sharedPrefsTypedPutAndGet() {
        val app = RuntimeEnvironment.getApplication()
        val sp = SharedPrefs(app)
        assertEquals("", sp.getString("s"))
        assertEquals(0, sp.getInt("i"))
        assertEquals(-1L, sp.getLong("l"))
        assertEquals(true, sp.getBoolean("b", true))
        sp.put("s", "v"); sp.put("i", 7); sp.put("l", 9L); sp.put("b", false); sp.put("f", 1.5f); sp.put("d", 2.0)
        val again = SharedPrefs(app)
        assertEquals("v", again.getString("s"))
        assertEquals(7, again.getInt("i"))
        assertEquals(9L, again.getLong("l"))
        assertEquals(false, again.getBoolean("b", true))
        assertEquals(1.5f, again.prefs.getFloat("f", 0f))
        assertFalse(again.prefs.contains("d"))
    }

    class Counting : MainThreadDisposable() {
        val onMain = ArrayList<Boolean>()
        override fun onDispose() { onMain.add(Looper.myLooper() == Looper.getMainLooper()) }
    }

    @Test
    fun mainThreadCheckAndMainThreadDisposal() {
        assertTrue(MainThread.isOnMainThread())
        var off: Boolean? = null
        thread { off = MainThread.isOnMainThread() }.join()
        assertEquals(false, off)

        val here = Counting()
        here.dispose(); here.dispose()
        assertEquals(listOf(true), here.onMain)
        val there = Counting()
        thread { there.dispose() }.join()
        assertTrue(there.isDisposed)
        assertEquals(emptyList<Boolean>(), there.onMain)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(true), there.onMain)
    }

    @Test
    fun lifecycleScopeEndsAtTheCorrespondingEventAndRefusesAfterTheEnd() {
        val defaults = ArchLifecycleScopeProvider.DEFAULT_CORRESPONDING_EVENTS
        assertEquals(listOf(ON_DESTROY, ON_STOP, ON_PAUSE, ON_STOP), listOf(ON_CREATE, ON_START, ON_RESUME, ON_PAUSE).map { defaults.apply(it) })
        for (e in listOf(ON_STOP, ON_DESTROY)) assertThrows(LifecycleEndedException::class.java) { defaults.apply(e) }

        val owner = object : LifecycleOwner { val reg = LifecycleRegistry(this); override val lifecycle: Lifecycle get() = reg }
        owner.reg.currentState = Lifecycle.State.RESUMED
        val scope = ArchLifecycleScopeProvider.from(owner.reg, defaults)
        assertEquals(ON_RESUME, scope.peekLifecycle())
        val events = PublishSubject.create<Int>()
        val got = ArrayList<Int>()
        events.`as`(AutoDispose.autoDisposable(scope)).subscribe { got.add(it) }
        events.onNext(1)
        owner.reg.handleLifecycleEvent(ON_PAUSE)
        events.onNext(2)
        assertEquals(listOf(1), got)
        assertFalse(events.hasObservers())

        owner.reg.currentState = Lifecycle.State.DESTROYED
        assertThrows(LifecycleEndedException::class.java) { scope.requestScope() }
        // The fixed-event form ends at its event whatever the lifecycle did.
        assertEquals(ON_DESTROY, ArchLifecycleScopeProvider.from(owner, ON_DESTROY).correspondingEvents().apply(ON_DESTROY))
    }

    @Test
    fun refCountConnectsOnceForSeveralSubscribers() {
        val subject = PublishSubject.create<Int>()
        var connects = 0
        val source = object : RefCountObservable<Int>() {
            override fun connect(subscriber: Consumer<in Disposable>) { connects++; subscriber.accept(Disposables.empty()) }
            override fun subscribeActual(observer: Observer<in Int>) = subject.subscribe(observer)
        }
        val shared = source.refCount()
        val a = shared.test()
        val b = shared.test()
        subject.onNext(5)
        assertEquals(1, connects)
        a.assertValue(5); b.assertValue(5)
        a.dispose(); b.dispose()
        shared.test()
        assertEquals(2, connects)
    }

    @Test
    fun mainDispatcherRunsBlocksOnTheMainLooperAndAfterDelays() {
        val main = MainDispatcherHolder.mainDispatcher!!
        assertTrue(main.isDispatchNeeded(EmptyCoroutineContext))
        assertFalse(main.immediate.isDispatchNeeded(EmptyCoroutineContext))
        val steps = ArrayList<String>()
        Builders.launch(CoroutineScope(main), EmptyCoroutineContext, CoroutineStart.DEFAULT, block {
            steps.add("now " + (Looper.myLooper() == Looper.getMainLooper()))
            delay(1000)
            steps.add("later")
        })
        assertEquals(emptyList<String>(), steps)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("now true"), steps)
        idleFor(999)
        assertEquals(1, steps.size)
        idleFor(1)
        assertEquals(listOf("now true", "later"), steps)
    }

    @Test
    fun launchAndJobThroughDefaultMasks() {
        val parent = Jobs.job(null)
        val own = Jobs.job(parent, 1, null)
        val child = Jobs.job(parent, 0, null)
        assertEquals(listOf<Job>(child), parent.children.toList())
        own.complete()

        val scope = CoroutineScope(parent + MainDispatcherHolder.mainDispatcher!!)
        var ended = false
        val lazy = Builders.launch(scope, EmptyCoroutineContext, CoroutineStart.LAZY, block { ended = true }, 0, null)
        val job = Builders.launch(scope, null, CoroutineStart.LAZY, block { delay(5000); ended = true }, 3, null)
        assertFalse(lazy.isActive)
        assertTrue(job.isActive)
        ShadowLooper.idleMainLooper()
        Jobs.ensureActive(job)

        Jobs.cancel(scope.coroutineContext, null, 1, null)
        idleFor(5000)
        assertFalse(ended)
        assertTrue(job.isCancelled)
        assertThrows(CancellationException::class.java) { Jobs.ensureActive(job) }
        assertThrows(CancellationException::class.java) { Jobs.ensureActive(scope.coroutineContext) }
    }

    @Test
    fun platformHelpersAndChannelSentinels() {
        val cause = IllegalStateException("a")
        val extra = RuntimeException("b")
        SuppressionHelper().addSuppressed(cause, extra)
        assertSame(extra, cause.suppressed.single())
        val random = RandomProvider().defaultPlatformRandom()
        assertTrue(random is PlatformThreadLocalRandom)
        assertTrue(List(20) { random.nextInt(5, 10) }.all { it in 5..9 })

        val all = listOf(ChannelSentinels.EMPTY, ChannelSentinels.OFFER_SUCCESS, ChannelSentinels.OFFER_FAILED,
            ChannelSentinels.POLL_FAILED, ChannelSentinels.ENQUEUE_FAILED, ChannelSentinels.ON_CLOSE_HANDLER_INVOKED)
        assertEquals("<EMPTY> <OFFER_SUCCESS> <OFFER_FAILED> <POLL_FAILED> <ENQUEUE_FAILED> <ON_CLOSE_HANDLER_INVOKED>", all.joinToString(" "))
        assertNotSame(ChannelSentinels.EMPTY, Symbol("EMPTY"))
    }
}
