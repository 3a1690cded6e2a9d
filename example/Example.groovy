// Run with: mvn -q -B compile gplus:execute -Dscripts=example/Example.groovy
import com.cyvonix.eaio.concurrent.DynamicBlockingQueue
import com.cyvonix.eaio.i18n.I18N

import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpSession

// A 1..3 pool grows to 3 threads before it queues any task.
def queue = new DynamicBlockingQueue<Runnable>(new LinkedBlockingQueue<Runnable>())
def pool = new ThreadPoolExecutor(1, 3, 1, TimeUnit.MINUTES, queue)
queue.executor = pool
def gate = new CountDownLatch(1)
5.times { n ->
    pool.execute { gate.await() }
    println "task ${n + 1}: pool size ${pool.poolSize}, queue size ${queue.size()}"
}
gate.countDown()
pool.shutdown()
pool.awaitTermination(5, TimeUnit.SECONDS)

// Maps stand in for a servlet container's request and session.
def attributes = [:]
def session = [getAttribute: { attributes[it] }, setAttribute: { k, v -> attributes[k] = v }] as HttpSession
def request = { String uri, String lang ->
    [getSession: { boolean create -> session }, getRequestURI: { uri }, getParameter: { lang }] as HttpServletRequest
}
println "from the path /de/index: ${I18N.from(request('/de/index', null))}"
println "from lang=fr: ${I18N.from(request('/', 'fr'))}"
println "from the session: ${I18N.from(request('/', null))}"
