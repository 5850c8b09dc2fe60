package cn.obranor.hm.mvp.bean

/**
 * One PK record of v4/hm/pk/record. The app reads none of its members yet.
 */
class PKRecordBean
