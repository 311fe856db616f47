/*
 * Caps downloads at POOLNUM running tasks by combining a counter and a FIFO waiting queue with an
 * unbounded cached pool. execute starts a task and registers it in downloadingTask while fewer
 * than three are counted; otherwise it appends the task to the queue. When a task's work ends, it
 * unregisters itself, decrements the count and starts the oldest queued task.
 */
package com.torvovex.secretplanetandroid.download

import com.torvovex.secretplanetandroid.MyApplication
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Description: 线程池
 */
object ExecutorServiceUtils {


    private val POOLNUM = 3

    //线程池核心
    val executorService: ExecutorService = Executors.newCachedThreadPool()
    private val TASKQUEUE = LinkedList<Task>()
    val downloadingTask: HashMap<String, Task> = HashMap()
    @Volatile
    private var count = 0
    fun execute(task: Task): Boolean {
        if (count < POOLNUM) {
            count++
            downloadingTask[task.onlyId] = task
            executorService.execute(task)
            return true
        } else {
            TASKQUEUE.addLast(task)
            return false
        }
    }

    // 删除等待任务
    fun cancelWaitTask(fileKey: String): Boolean {
        var temp: Task? = null
        for (task in TASKQUEUE) {
            if (task.onlyId == fileKey) {
                temp = task
                break
            }
        }
        return if (temp != null) {
            TASKQUEUE.remove(temp)
            true
        } else {
            false
        }
    }
    //线程抽象类（自己定义）
    abstract class Task : Runnable {
        var onlyId = ""

        public var url = ""
        override fun run() {
            work()
            downloadingTask.remove(onlyId)
            // The count and queue are changed inside this main-handler post, so a queued task
            // starts only once the main thread runs it.
            MyApplication.handler.post {
                count--
                val task = TASKQUEUE.pollFirst()
                if (task != null) {
                    execute(task)
                }
            }
        }
        protected abstract fun work()
    }
}
