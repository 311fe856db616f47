/*
 * Keeps per-user chat data as Gson JSON text files under external storage. login must run first,
 * because it sets USER_ID and USER_DIR, and every other path is built from them. The conversation
 * list lives in USER_DIR/chat/USER_ID.txt, and each conversation's messages live in
 * USER_DIR/chat/<id>/<id>.txt. Every change reads the whole file, edits the list in memory,
 * deletes the old file and writes the full list back. Message lists are kept newest first.
 */
package com.torvovex.secretplanetandroid.db

import android.os.Environment
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.torvovex.secretplanetandroid.MyApplication
import com.torvovex.secretplanetandroid.entity.ChatListEntity
import com.torvovex.secretplanetandroid.entity.PrivateChatEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type

object DBUtils {

    private val ROOT_DIR: String = "Android/data/" + MyApplication.getContext().packageName + ""

    /** 用户唯一id */
    var USER_ID: String = ""

    /** 数据库目录 路径 */
    var USER_DIR: String = ""

    /**
     * Creates the user's directory tree and an empty conversation-list file under
     * getExternalStoragePath() plus the id, for example <external root>/Android/data/<package
     * name>/u1 for id u1. Calling it with another id switches all later reads and writes to that
     * user.
     */
    fun login(userId: String) {
        USER_ID = userId
        USER_DIR = getExternalStoragePath() + userId
        FileUtils.createOrExistsDir(USER_DIR)
        FileUtils.createOrExistsDir("$USER_DIR/chat")
        FileUtils.createOrExistsDir("$USER_DIR/bottle")
        FileUtils.createOrExistsFile("$USER_DIR/chat/$userId.txt")
        println("$ROOT_DIR  $USER_DIR")
    }

    /** 保存私聊聊天记录   列表 */
    fun saveChatHistoryList(userId: String, list: ArrayList<PrivateChatEntity>): ArrayList<PrivateChatEntity>  {
        val historyList: ArrayList<PrivateChatEntity> = getChatHistoryList(userId)
        if (historyList != null && historyList.isNotEmpty() && historyList.size > 0) {
            if (historyList == list) {
                return list
            }
            //获取数据库里最后一条已发送消息的位置
            var dbEndIndex = -1
            // Scans from the newest stored entry for the first one with sendType not -1, no
            // sendError and direction not 1. That entry is at dbEndIndex+1, or at 0 (the newest
            // entry) when none matches, so the get below stays in range.
            for (i in historyList.indices) {
                if (historyList[i].sendType != -1 &&
                    historyList[i].sendError.isNullOrEmpty() && historyList[i].direction != 1
                ) {
                    dbEndIndex = i - 1
                    println("存储    最后一条不为空的消息id ${historyList[i].contentid}  index=$i")
                    break
                }
            }

            var haveSame = false
            var newStartIndex = -1
            //获取新数据列表 与 数据库相同的消息的开始位置
            for (newIndex in list.indices.reversed()) {
                if (historyList?.get(dbEndIndex + 1)?.contentid == list[newIndex].contentid) {
                    println("存储    最新一条的消息id ${list[newIndex].contentid}  index=$newIndex")
                    haveSame = true
                    newStartIndex = newIndex - 1
                    break
                }
            }
            //如果相同的部分 在 新数据中 不存在
            if (!haveSame) {
                newStartIndex = -1
            }
            //如果相同的部分 在 新数据中 存在
            if (haveSame) {
                //添加最新的消息
                while (newStartIndex >= 0) {
                    //重复判断
                    // A contentid already stored moves newStartIndex past that entry.
                    while (newStartIndex >= 0 && historyList.any { it.contentid == list[newStartIndex].contentid }) {
                        newStartIndex--
                    }
                    if (newStartIndex < 0) break
                    // Inserting at 0 while walking toward index 0 keeps the fetched order. For
                    // example, history [A, B] with anchor A and fetched [C, D, A, B] gives
                    // newStartIndex 1, then [D, A, B], then [C, D, A, B].
                    historyList.add(0, list[newStartIndex])
                    println(
                        "存储    添加一条不为空的消息id ${list[newStartIndex].contentid}  index=${newStartIndex}  " +
                                list[newStartIndex].content
                    )
                    newStartIndex--
                }

            } else {//不相同
                //通过消息id 移除重复消息
                for (newIndex in list.indices) {
                    // Walks the history backwards so that removeAt does not shift indices still to
                    // be checked. Every stored entry whose contentid appears in the fetched list
                    // is dropped, and then the whole fetched list is prepended.
                    for (i in historyList.indices.reversed()) {
                        if (historyList[i].contentid == list[newIndex].contentid) {
                            historyList.removeAt(i)
                        }
                    }
                }
                //重新赋值
                historyList.addAll(0, list)
            }
            //存储列表
            if (FileUtils.createOrExistsDir("$USER_DIR/chat/$userId")) {
                FileUtils.createFileByDeleteOldFile("$USER_DIR/chat/$userId/$userId.txt")
                val jsonStr = Gson().toJson(historyList)
                FileIOUtils.writeFileFromString("$USER_DIR/chat/$userId/$userId.txt", jsonStr)
            }
            return historyList

        } else {
            //存储列表
            if (FileUtils.createOrExistsDir("$USER_DIR/chat/$userId")) {
                FileUtils.createFileByDeleteOldFile("$USER_DIR/chat/$userId/$userId.txt")
                val jsonStr = Gson().toJson(list)
                FileIOUtils.writeFileFromString("$USER_DIR/chat/$userId/$userId.txt", jsonStr)
            }
            return list
        }
    }

    /** 获取私聊聊天记录列表 */
    fun getChatHistoryList(userId: String): ArrayList<PrivateChatEntity> {
        val jsonStr = FileIOUtils.readFile2String("$USER_DIR/chat/$userId/$userId.txt")
        // A null or empty read yields a new empty list, so callers can add to the result and save
        // it without a null check.
        return if (jsonStr.isNullOrEmpty()) {
            ArrayList()
        } else {
            val type: Type = object : TypeToken<List<PrivateChatEntity>?>() {}.type
            Gson().fromJson<ArrayList<PrivateChatEntity>>(jsonStr, type)
        }
    }

    /** 添加私聊聊天记录 实体 */
    fun addChatHistoryItem(userId: String, content: PrivateChatEntity) {
        val historyList: ArrayList<PrivateChatEntity> = getChatHistoryList(userId)
        historyList.add(0, content)
        FileUtils.createFileByDeleteOldFile("$USER_DIR/chat/$userId/$userId.txt")
        val jsonStr = Gson().toJson(historyList)
        FileIOUtils.writeFileFromString("$USER_DIR/chat/$userId/$userId.txt", jsonStr)
    }

    /** 清空私聊聊天记录 */
    fun clearChatHistory(userId: String) {
        FileUtils.delete("$USER_DIR/chat/$userId/$userId.txt")
    }

    /** 移除私聊聊天记录列表中的某条消息 简单的列表数据 */
    fun removeChatHistoryItem(
        userId: String,
        contentId: String
    ) {
        val historyList: ArrayList<PrivateChatEntity> = getChatHistoryList(userId)
        // Only the first entry with this contentid is removed, and the break ends the loop before
        // the shrunken list's indices are read. The file is rewritten even when nothing matched.
        for (index in historyList.indices) {
            if (historyList[index].contentid == contentId) {
                historyList.remove(historyList[index])
                break
            }
        }
        FileUtils.createFileByDeleteOldFile("$USER_DIR/chat/$userId/$userId.txt")
        val jsonStr = Gson().toJson(historyList)
        FileIOUtils.writeFileFromString("$USER_DIR/chat/$userId/$userId.txt", jsonStr)
    }

    /** 保存 私聊 聊天列表 */
    fun saveChatList(list: ArrayList<ChatListEntity>) {
        // The write is skipped when the stored list equals the given one, so saving unchanged data
        // leaves the file alone.
        if (getChatList() != list) {
            FileUtils.createOrExistsDir("$USER_DIR/chat/")
            FileUtils.createFileByDeleteOldFile("$USER_DIR/chat/$USER_ID.txt")
            val jsonStr = Gson().toJson(list)
            FileIOUtils.writeFileFromString("$USER_DIR/chat/$USER_ID.txt", jsonStr)
        }
    }

    /** 获取私聊聊天列表 */
    fun getChatList(): ArrayList<ChatListEntity> {
        val jsonStr = FileIOUtils.readFile2String("$USER_DIR/chat/$USER_ID.txt")
        return if (jsonStr.isNullOrEmpty()) {
            ArrayList()
        } else {
            val type: Type = object : TypeToken<List<ChatListEntity>?>() {}.type
            Gson().fromJson<ArrayList<ChatListEntity>>(jsonStr, type)
        }
    }

    /** 移除列表中的某一条 私聊列表 id */
    fun removeChatListItem(
        id: String
    ) {
        val list = getChatList()

        for (index in list.indices) {
            if (list[index].talkid == id) {
                val entity = list[index]
                list.remove(entity)
                // Also deletes USER_DIR/chat/<talkid>, which is the directory layout the history
                // methods use for a conversation id.
                FileUtils.delete("$USER_DIR/chat/" + entity.talkid)
                break
            }
        }
        // When no entry matched, the list still equals the stored one, so saveChatList skips the
        // write.
        saveChatList(list)
    }

    /** sd卡是否可用 */
    fun isSDCardAvailable() = "mounted" == Environment.getExternalStorageState();

    /** 创建并获取目录 */
    fun getDir(name: String): String? {
        // Builds <base><name>/ from external storage when it is mounted, and from the app cache
        // directory otherwise. Returns null if the directory cannot be created.
        val sb = StringBuilder()
        if (isSDCardAvailable()) {
            sb.append(getExternalStoragePath())
        } else {
            sb.append(getCachePath())
        }
        sb.append(name).append(File.separator)
        val path: String = sb.toString()
        return if (!createDirs(path)) {
            null
        } else path
    }

    /** 获取sd卡 根文件夹路径 */
    fun getExternalStoragePath(): String {
        // The result ends with a separator, so callers such as login append a name directly.
        return "${Environment.getExternalStorageDirectory().absolutePath}${File.separator}$ROOT_DIR${File.separator}"
    }

    /** 获取app 缓存目录 */
    fun getCachePath(): String? {
        val cacheDir = MyApplication.getContext().cacheDir
        return if (cacheDir == null) null else cacheDir.absolutePath + "/"
    }

    /** 创建多级目录 */
    fun createDirs(dirPath: String): Boolean {
        val file = File(dirPath)
        // An existing directory counts as success. Otherwise mkdirs decides, and it returns false
        // when a plain file already occupies the path.
        return if (file.exists() && file.isDirectory) {
            true
        } else file.mkdirs()
    }

}
