/*
 * Binds download rows from item_download_view, but getItemCount always returns 0, so RecyclerView
 * creates and binds no rows and bind has nothing to do.
 */
package com.pelbefen.century.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelbefen.century.R

class DownloadAdapter(val context: Context) : RecyclerView.Adapter<DownloadAdapter.DownloadHolder>() {

    inner class DownloadHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(position: Int) {

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadHolder {
        return LayoutInflater.from(context).inflate(R.layout.item_download_view, parent, false)
                .run { DownloadHolder(this) }
    }

    override fun onBindViewHolder(holder: DownloadHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * Fixed at zero whatever the data, so RecyclerView never calls onCreateViewHolder or
     * onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return 0
    }
}
