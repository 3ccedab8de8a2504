/*
 * Inflates item_download_detail_view rows with a click listener on each. getItemCount always
 * returns 0 and onBindViewHolder leaves the holder untouched, so RecyclerView shows no rows.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R

class DownloadDetailAdapter(val context: Context) : RecyclerView.Adapter<DownloadDetailAdapter.DownloadDetailHolder>() {

    inner class DownloadDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {


        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadDetailHolder {
        val holder = LayoutInflater.from(context)
                .inflate(R.layout.item_download_detail_view, parent, false)
                .run { DownloadDetailHolder(this) }

        // The listener body is empty, so a tap on a row runs no code.
        holder.itemView.setOnClickListener {

        }
        return holder
    }

    /**
     * Fixed at zero, so RecyclerView never asks this adapter to create or bind a row.
     */
    override fun getItemCount(): Int {
        return 0
    }

    override fun onBindViewHolder(holder: DownloadDetailHolder, position: Int) {

    }
}
