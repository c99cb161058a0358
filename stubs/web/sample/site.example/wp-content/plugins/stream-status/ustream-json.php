{"list":{"7654321":{"is_online":true,"viewers":500,"title":"Final","game":"Quake"}}}
