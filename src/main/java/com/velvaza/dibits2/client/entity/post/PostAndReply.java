package com.velvaza.dibits2.client.entity.post;

import com.velvaza.dibits2.client.entity.post.reply.Reply;

/**
 * A post together with one of its replies.
 */
public class PostAndReply {
    /**
     * There is no constructor or setter, so both fields stay null within this class.
     */
    private Reply reply;
    private Post post;


    public Reply getReply() {
        return reply;
    }

    public Post getPost() {
        return post;
    }
}
