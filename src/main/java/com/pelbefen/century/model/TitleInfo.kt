/*
 * Wraps a title and its ContentInfo items as one expandable list group.
 */
package com.pelbefen.century.model

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup

class TitleInfo (title: String, items: MutableList<ContentInfo>): ExpandableGroup<ContentInfo>(title,items)
