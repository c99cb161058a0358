{"list":[{"live_name":"Rock Stream","live_url":"rockstream","twitch_name":"rockstream_tv","is_pinned":true},
{"live_name":"Metal Night","live_url":"metalnight","dailymotion_id":"x2metal","hitbox_name":"metalnight_hb"},
{"live_name":"Acoustic Hour","live_url":"acoustichour","ustream_id":"1234567"},
{"live_name":"Jazz Club","live_url":"jazzclub","twitch_name":"jazzclub_tv"}],
"list_esport":[{"live_name":"Game Arena","live_url":"gamearena","twitch_name":"gamearena_tv"},
{"live_name":"Cup Finals","live_url":"cupfinals","ustream_id":"7654321"}]}
