/*
 * Wraps a required gift entity in one mutable property, and it has no default.
 */
package com.torvovex.secretplanetandroid.event

import com.torvovex.secretplanetandroid.entity.TalkGiftEntity

class NotifyGiftButtonEvent(var entity: TalkGiftEntity)
