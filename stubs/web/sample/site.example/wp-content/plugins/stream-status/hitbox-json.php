{"list":{"metalnight_hb":{"is_online":false}}}
